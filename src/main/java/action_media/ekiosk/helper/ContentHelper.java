/*
 * Fetches JSON from the content service and parses each response with JsonUtils into a typed
 * DataModel. Some calls run synchronously; others are AsyncTask subclasses whose doInBackground
 * takes the URL as its first argument. Two loops page through rubrics and press-to-edition access
 * and merge each page's Results into the first page's model. They stop on an error payload or an
 * exception. GetArticlesContent downloads an issue article by article, keeping a per-magazine
 * DownloadStatusModel in EkioskContext that it re-reads so a cancellation set elsewhere takes
 * effect between articles. With complete set it also pulls linked images into the cache directory,
 * then stores each article through the database helper. Most methods catch every exception and
 * return null, while GetArticlesContent reports failures as DownloadStatus codes.
 */
package action_media.ekiosk.helper;

import action_media.ekiosk.model.common.CachedImage;
import action_media.ekiosk.model.common.DownloadStatusModel;
import action_media.ekiosk.model.content.DataModel;
import action_media.ekiosk.model.content.ErrorModel;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.common.JsonUtils;
import action_media.ekiosk.util.common.NetUtils;
import action_media.ekiosk.util.common.SecureUtils;
import action_media.ekiosk.util.common.TextUtils;
import action_media.ekiosk.util.logging.Log;
import action_media.ekiosk.view.ArticleInfoView;
import action_media.ekiosk.view.ArticleSearchView;
import action_media.ekiosk.view.ArticleView;
import action_media.ekiosk.view.CatalogView;
import action_media.ekiosk.view.CountView;
import action_media.ekiosk.view.FavoriteToggleView;
import action_media.ekiosk.view.FavoriteView;
import action_media.ekiosk.view.MagazineView;
import action_media.ekiosk.view.MobileMagazineView;
import action_media.ekiosk.view.PressToEditionAccessView;
import action_media.ekiosk.view.PressView;
import action_media.ekiosk.view.RubricView;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class ContentHelper {
    //region # DataModel #

    public static DataModel<MobileMagazineView> GetMobileMagazine(String magazineUrl) {
        // Stays null when the request, the parsing or anything else throws, so callers must treat
        // null as failure. The anonymous TypeToken subclass keeps the generic DataModel argument
        // at runtime for the parser.
        DataModel<MobileMagazineView> result = null;
        try {
            String response = NetUtils.getJsonRowFromUrl(magazineUrl);
            Type type = new TypeToken<DataModel<MobileMagazineView>>() {
            }.getType();
            result = JsonUtils.jsonRowToModel(type, response);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Same fetch as GetMobileMagazine but run off the calling thread; pass the magazine URL as the
     * first execute argument. The returned model is null on any failure.
     */
    public static class GetMobileMagazineAsync extends AsyncTask<String, Void, DataModel<MobileMagazineView>> {
        @Override
        protected DataModel<MobileMagazineView> doInBackground(String... data) {
            DataModel<MobileMagazineView> magazineDataModel = null;

            try {
                String jsonRow = NetUtils.getJsonRowFromUrl(data[0]);

                Type type = new TypeToken<DataModel<MobileMagazineView>>() {
                }.getType();

                magazineDataModel = JsonUtils.jsonRowToModel(type, jsonRow);
            } catch (Exception ex) {

            }
            return magazineDataModel;
        }
    }

    /**
     * Synchronous; the response is parsed as a DataModel of FavoriteView, or null is returned when
     * anything throws.
     */
    public static DataModel<FavoriteView> GetFavoriteList(String url) {
        DataModel<FavoriteView> result = null;
        try {
            String response = NetUtils.getJsonRowFromUrl(url);
            Type type = new TypeToken<DataModel<FavoriteView>>() {
            }.getType();
            result = JsonUtils.jsonRowToModel(type, response);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Gathers every rubric of one press by paging; the strings passed to execute are ignored
     * because the URL is built from pressId.
     */
    public static class GetRubricDataModelAsync extends AsyncTask<String, Void, DataModel<RubricView>> {
        /**
         * Defaults to -1 until the constructor sets it.
         */
        int pressId = -1;

        public GetRubricDataModelAsync(int press_id) {
            pressId = press_id;
        }

        @Override
        protected DataModel<RubricView> doInBackground(String... data) {
            DataModel<RubricView> tmpDataModel = null;
            DataModel<RubricView> compositeDataModel = null;

            int currentPage = 1;

            // At most 20 requests are made. For example, if page 3 returns an error payload, the
            // result holds only the rubrics of pages 1 and 2.
            while (currentPage <= 20) {
                // The range segment combines the page counter with 100.
                String url = String.format("%1$s/?mobile/json/rubrics/press_id=%2$d/range=%3$d;100", "https://content.newsstand.example", pressId, currentPage);
                try {
                    String rawJSON = NetUtils.getJsonRowFromUrl(url);

                    // A body that parses to an error object with a code ends paging; ordinary data
                    // pages give null here.
                    Integer errCode = GetContentErrorCode(rawJSON);

                    // A null body also ends the loop, keeping whatever pages were already merged.
                    if (rawJSON != null && errCode == null) {
                        Type type = new TypeToken<DataModel<RubricView>>() {
                        }.getType();

                        tmpDataModel = JsonUtils.jsonRowToModel(type, rawJSON);

                        // A page that parses to null or has no Results is skipped, but paging goes
                        // on to the next page.
                        if (tmpDataModel != null && tmpDataModel.Results != null) {
                            if (compositeDataModel == null) {
                                // The first usable page becomes the composite and later pages only
                                // add their Results, so every field other than Results comes from
                                // the first page.
                                compositeDataModel = tmpDataModel;
                            } else {
                                compositeDataModel.Results.addAll(tmpDataModel.Results);
                            }
                        }
                    } else {
                        break;
                    }
                } catch (Exception ex) {
                    // Any exception stops paging but keeps the pages merged so far.
                    break;
                }

                currentPage += 1;
            }

            // Null when not even one page produced Results.
            return compositeDataModel;
        }
    }

    /**
     * Searches articles of one press for a text query; execute arguments are ignored.
     */
    public static class GetArticleSearchListAsync extends AsyncTask<String, Void, DataModel<ArticleSearchView>> {
        int pressId = -1;
        String searchValue = "";

        public GetArticleSearchListAsync(int press_id, String value) {
            pressId = press_id;
            searchValue = value;
        }

        @Override
        protected DataModel<ArticleSearchView> doInBackground(String... data) {
            DataModel<ArticleSearchView> articleSearchDataModel = null;
            try {
                String url =
                        String.format("%1$s/?mobile/json/search/press_id=%2$d/query=%3$s", "https://content.newsstand.example", this.pressId, URLEncoder.encode(this.searchValue, "UTF-8"));
                String jsonRow = NetUtils.getJsonRowFromUrl(url);
                Type type = new TypeToken<DataModel<ArticleSearchView>>() {
                }.getType();
                articleSearchDataModel = JsonUtils.jsonRowToModel(type, jsonRow);
            } catch (Exception ex) {
            }
            return articleSearchDataModel;
        }
    }

    /**
     * Calls whatever favorite-toggle URL is passed as the first execute argument and returns the
     * parsed reply, or null on failure.
     */
    public static class FavoriteToggleAsync extends AsyncTask<String, Void, DataModel<FavoriteToggleView>> {

        @Override
        protected DataModel<FavoriteToggleView> doInBackground(String... data) {

            DataModel<FavoriteToggleView> result = null;
            try {
                String response = NetUtils.getJsonRowFromUrl(data[0]);
                Type type = new TypeToken<DataModel<FavoriteToggleView>>() {
                }.getType();
                result = JsonUtils.jsonRowToModel(type, response);
            } catch (Exception e) {
            }

            return result;
        }
    }

    /**
     * Returns the catalog, requesting it from the URL in the first execute argument only when
     * EkioskContext holds no catalog map; otherwise no request is made.
     */
    public static class GetCatalogListAsyncContent extends AsyncTask<String, Void, DataModel<CatalogView>> {

        @Override
        protected DataModel<CatalogView> doInBackground(String... data) {
            DataModel<CatalogView> catalogDataModel = null;
            try {
                if (EkioskContext.getCatalogHashMap() == null) { // если в оперативке нет общего списка журналов, скачиваем его
                    String jsonRow = NetUtils.getJsonRowFromUrl(data[0]);
                    Type type = new TypeToken<DataModel<CatalogView>>() {
                    }.getType();
                    catalogDataModel = JsonUtils.jsonRowToModel(type, jsonRow);

                    EkioskContext.setCatalogDataModel(catalogDataModel); // кэш для повторного доступа
                } else { // иначе выдаем закэшированный
                    catalogDataModel = EkioskContext.getCatalogDataModel();
                }
            } catch (Exception ex) {
            }
            return catalogDataModel;
        }
    }

    /**
     * Fetches the magazine list from the URL in the first execute argument; null on any failure.
     */
    public static class GetMagazineListAsync extends AsyncTask<String, Void, DataModel<MagazineView>> {

        @Override
        protected DataModel<MagazineView> doInBackground(String... data) {

            DataModel<MagazineView> magazineDataModel = null;
            try {
                String jsonRow = NetUtils.getJsonRowFromUrl(data[0]);
                Type type = new TypeToken<DataModel<MagazineView>>() {
                }.getType();
                magazineDataModel = JsonUtils.jsonRowToModel(type, jsonRow);
            } catch (Exception ex) {

            }
            return magazineDataModel;
        }
    }

    /**
     * Fetches the press list from the URL in the first execute argument; null on any failure.
     */
    public static class GetPressListAsyncContent extends AsyncTask<String, Void, DataModel<PressView>> {

        @Override
        protected DataModel<PressView> doInBackground(String... data) {

            DataModel<PressView> aevDataModel = null;
            try {
                String jsonRow = NetUtils.getJsonRowFromUrl(data[0]);
                Type type = new TypeToken<DataModel<PressView>>() {
                }.getType();
                aevDataModel = JsonUtils.jsonRowToModel(type, jsonRow);
            } catch (Exception ex) {

            }
            return aevDataModel;
        }
    }

    //endregion

    //region # DataModel (utilities) #

    public static Integer GetContentItemCount(String countServiceUrl) {
        // Appends "/count" to the service URL and reads Count from the first result. An empty
        // Results list throws on get(0), which is caught, so the method returns null.
        Integer countResult = null;
        try {
            // "%1s" is a plain string with minimum width 1, so it behaves like "%s".
            String url = String.format("%1s/count", countServiceUrl);
            String response = NetUtils.getJsonRowFromUrl(url);

            Type type = new TypeToken<DataModel<CountView>>() {
            }.getType();
            DataModel<CountView> countModel = JsonUtils.jsonRowToModel(type, response);

            if (countModel != null && countModel.Results != null) {
                countResult = countModel.Results.get(0).Count;
            }
        } catch (Exception e) {
        }
        return countResult;
    }

    /**
     * Parses any JSON body as an ErrorModel and returns Error.Code. It yields null when the body
     * carries no Error object or when parsing throws, which lets the paging loops tell normal
     * pages from error replies.
     */
    public static Integer GetContentErrorCode(String jsonRow) {
        Integer result = null;

        try {
            Type type = new TypeToken<ErrorModel>() {
            }.getType();
            ErrorModel errModel = JsonUtils.jsonRowToModel(type, jsonRow);

            if (errModel != null && errModel.Error != null) {
                result = errModel.Error.Code;
            }
        } catch (Exception ex) {
        }

        return result;
    }

    //endregion

    //region # SOAP #

    public static class GetRTokenAsync extends AsyncTask<Vector<String>, Void, String> {
        private static final String NAMESPACE = "";
        /**
         * Full SOAP endpoint on the content host; METHOD_NAME and SOAP_ACTION below must name the
         * same service operation.
         */
        private static final String URL = String.format("%1$s/%2$s", "https://content.newsstand.example", "content/ContentService.svc/soap");
        private static final String METHOD_NAME = "GetGoogleReceiptToken";
        private static final String SOAP_ACTION = "urn:IContentService/GetGoogleReceiptToken";

        @Override
        protected String doInBackground(Vector<String>... data) {
            // Sends the receipt strings from the first Vector as the "receipts" parameter and
            // returns the "rToken" property as a string. It returns null when the response is null
            // or anything throws.
            String result = null;

            try {
                HashMap<String, Object> params = new HashMap<>();

                // An empty Vector sends the request with no receipts parameter at all; a null
                // Vector throws and yields null.
                if (data[0].size() > 0)
                    params.put("receipts", data[0]);

                SoapObject soapResponse = NetUtils.SoapRequest(NAMESPACE, URL, METHOD_NAME, SOAP_ACTION, params);

                result = soapResponse == null ? null : soapResponse.getPropertySafelyAsString("rToken");
            } catch (Exception ex) {
            }

            return result;
        }
    }

    //endregion

    //region # Download #

    // status, используемый при закачке журнала
    // OK - полностью загружен
    // NO_INTERNET - нет интернета
    // DOWNLOAD_CANCELED - закачка отменена (проверяем DownloadStatusModel)
    // EXCEPTION - что-то пошло не так
    // ARTICLE_INFO_EMPTY - пустой список статей после загрузки списка
    @Retention(RetentionPolicy.SOURCE)
    public @interface DownloadStatus {
        /**
         * Zero means success and every failure code is negative.
         */
        int OK = 0;
        int NO_INTERNET = -1;
        /**
         * Returned when an article fetch yields no body while EkioskContext reports the device
         * online.
         */
        int NULL_JSON_ROW = -5;
        int DOWNLOAD_CANCELED = -2;
        int EXCEPTION = -3;
        int ARTICLE_INFO_EMPTY = -4;
    }

    /**
     * Every item in listInfo is assumed to belong to one magazine, since press and magazine ids
     * are read from the first item only. startId is stored only when a new status model is
     * created. With complete true, each article's linked images are also downloaded.
     */
    public static int GetArticlesContent(List<ArticleInfoView> listInfo, Boolean complete, Integer startId) {
        @DownloadStatus
        int downloadStatus = DownloadStatus.OK;

        try {
            if (listInfo != null && !listInfo.isEmpty()) {
                ArticleView articleView;
                int Magazine_Id = listInfo.get(0).Magazine_Id;
                int Press_Id = listInfo.get(0).Press_Id;

                // 1-based position of the current article, compared with downloadCounter to skip
                // articles saved by an earlier run.
                int articleCounter = 1;

                int downloadCounter = 0;
                DownloadStatusModel downloadStatusModel = EkioskContext.getDownloadStatus(Magazine_Id);
                // An existing status model means a resume. For example, DownloadedArticlesCount 3
                // skips articles 1 to 3 and fetching starts at the fourth.
                if (downloadStatusModel != null)
                    downloadCounter = downloadStatusModel.DownloadedArticlesCount;
                else {
                    downloadStatusModel = new DownloadStatusModel();
                    downloadStatusModel.PressId = Press_Id;
                    downloadStatusModel.MagazineId = Magazine_Id;
                    // The total is the list size; it is compared later with the downloaded count
                    // to mark the magazine complete.
                    downloadStatusModel.TotalArticlesCount = listInfo.size();
                    downloadStatusModel.DownloadedArticlesCount = 0;
                    downloadStatusModel.StartId = startId == null ? 0 : startId;
                    downloadStatusModel.IsCanceled = false;
                    EkioskContext.setDownloadStatus(downloadStatusModel);
                }

                for (ArticleInfoView info : listInfo) {
                    // Read again on every article so that a cancellation or removal made elsewhere
                    // stops the loop before the next fetch.
                    downloadStatusModel = EkioskContext.getDownloadStatus(Magazine_Id);

                    if (downloadStatusModel != null)
                        Log.i("XXX-service", downloadStatusModel.IsCanceled + "");

                    // On cancellation, the stored article content and the cached images of the
                    // magazine are deleted before returning DOWNLOAD_CANCELED.
                    if (downloadStatusModel == null || downloadStatusModel.IsCanceled) {
                        EkioskContext.getDataBaseHelper().deleteArticlesContent(Magazine_Id);
                        deleteMagazineImages(Press_Id, Magazine_Id);
                        downloadStatus = DownloadStatus.DOWNLOAD_CANCELED;
                        break;
                    }

                    // already downloaded articles are skipped
                    if (downloadCounter < articleCounter) {
                        // The article link is built by TextUtils from the press and article ids.
                        String jsonRow = NetUtils.getJsonRowFromUrl(TextUtils.getArticleContentServiceLink(info.Press_Id, info.Id));
                        if (jsonRow != null) {
                            JSONObject jsonObj = new JSONObject(jsonRow);
                            articleView = ArticleView.fromJSON(jsonObj);
                            if (articleView != null) {
                                // The hash is taken from the content before any image processing.
                                articleView.Hash = SecureUtils.GetMd5Hash(articleView.Content);

                                // complete is a boxed Boolean; null throws on unboxing, which the
                                // outer catch turns into EXCEPTION.
                                if (complete) {
                                    articleView = DownloadArticleImagesAndReplaceContentWithLocalLinks(articleView);
                                }
                            }
                        } else {
                            // Offline gives NO_INTERNET and leaves saved articles and the counter
                            // for a later resume. Online, the magazine's articles are deleted and
                            // NULL_JSON_ROW is returned. In both cases the loop stops.
                            if (!EkioskContext.isOnline)
                                downloadStatus = DownloadStatus.NO_INTERNET;
                            else {
                                EkioskContext.getDataBaseHelper().deleteArticles(Magazine_Id);
                                downloadStatus = DownloadStatus.NULL_JSON_ROW;
                            }

                            break;
                        }

                        // If ArticleView.fromJSON returned null, reading articleView.Id throws and
                        // the result is EXCEPTION.
                        EkioskContext.getDataBaseHelper().insertArticle(articleView);
                        EkioskContext.getDataBaseHelper().updateArticleTbnImages(articleView.Id, articleView.TbnImages);

                        //region # Update DownloadStatus #

                        downloadStatusModel = EkioskContext.getDownloadStatus(Magazine_Id);
                        // The counter grows only after the article is stored, so a resumed run
                        // starts at the first article not yet saved.
                        if (downloadStatusModel != null && !downloadStatusModel.IsCanceled) {
                            downloadStatusModel.DownloadedArticlesCount++;
                            EkioskContext.setDownloadStatus(downloadStatusModel);
                        } else {
                            // Cancellation during an article removes the magazine's articles and
                            // cached images and stops with DOWNLOAD_CANCELED.
                            String articlesTbnImages = EkioskContext.getDataBaseHelper().selectArticlesTbnImages(Magazine_Id);
                            List<String> tbnImagesList = new ArrayList<>(Arrays.asList(articlesTbnImages.split(",")));

                            EkioskContext.getDataBaseHelper().deleteArticles(Magazine_Id);
                            deleteMagazineImages(Press_Id, Magazine_Id);
                            downloadStatus = DownloadStatus.DOWNLOAD_CANCELED;
                            break;
                        }

                        //endregion
                    }

                    articleCounter++;
                }

                // The magazine is marked downloaded only after a run without failure whose count
                // reaches the total, or when the status model has disappeared. For example, a
                // total of 10 resumed at 7 gives 10 after three more articles and is marked.
                if (downloadStatus == DownloadStatus.OK) {
                    downloadStatusModel = EkioskContext.getDownloadStatus(Magazine_Id);

                    if (downloadStatusModel != null) {
                        if (downloadStatusModel.DownloadedArticlesCount >= downloadStatusModel.TotalArticlesCount) {
                            EkioskContext.getDataBaseHelper().updateMagazineDownloadStatus(Magazine_Id, true);
                        }
                    } else {
                        EkioskContext.getDataBaseHelper().updateMagazineDownloadStatus(Magazine_Id, true);
                    }
                }
            } else {
                // Null or empty input downloads nothing.
                downloadStatus = DownloadStatus.ARTICLE_INFO_EMPTY;
            }
        } catch (Exception e) {
            // Covers failures from image downloads, JSON parsing and database calls alike; the
            // status model keeps its count, so a later call resumes.
            downloadStatus = DownloadStatus.EXCEPTION;
        }

        return downloadStatus;
    }

    public static void deleteMagazineImages(int pressId, int magazineId) {
        // Removes cacheDir/pressId/magazineId, the same layout getFilePathFromUrl writes images
        // into.
        File fileOrDirectory = new File(EkioskContext.getContext().getCacheDir(), "/" + String.valueOf(pressId) + "/" + String.valueOf(magazineId));
        deleteRecursive(fileOrDirectory);
    }

    /**
     * Children are deleted first because File.delete does not remove a directory that still has
     * entries.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Finds href and src attributes that point at the thumbnail image service and downloads each
     * href target. Each target is recorded as a CachedImage JSON entry of local path and remote
     * URL in TbnImages. Content and TbnImages are assigned only at the end, so an exception leaves
     * both as they were.
     */
    public static ArticleView DownloadArticleImagesAndReplaceContentWithLocalLinks(ArticleView view) {
        try {
            String content = view.Content;

            // Group 1 is the attribute name and group 2 the URL up to the closing quote. The
            // pattern ignores case, but the check below compares with lowercase "href" exactly, so
            // an uppercase HREF is matched and then skipped.
            Pattern pattern = Pattern.compile("(href|src)=\"(http://e.newsstand.example/service_tbn2/[^\"]+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
            Matcher matcher = pattern.matcher(content);

            String filePath;
            JSONArray tbnImagesJson = new JSONArray();

            // at most 100 matches are processed
            int i = 1;
            // The counter grows for every match, src included. For example, 60 src matches
            // followed by 60 href links leave only the first 40 links downloaded.
            while (matcher.find() && i <= 100) {
                if (matcher.groupCount() >= 2 && matcher.group(1).equals("href")) {
                    filePath = getFilePathFromUrl(view, matcher.group(2));

                    // filePath is null when a download was incomplete; the entry is still added
                    // with the remote URL.
                    tbnImagesJson.put(CachedImage.toJSON(filePath, matcher.group(2)));
                }
                i++;
            }

            view.Content = content;
            view.TbnImages = tbnImagesJson.toString();
        } catch (Exception ex) {
        }

        return view;
    }

    /**
     * Issues a GET and streams the body into cacheDir/press/magazine/articleId_currentMillis.png,
     * whatever the image type. It returns the file path only when the byte count equals
     * Content-Length. When the server sends no length, getContentLength gives -1 and null is
     * returned even though the file stays on disk.
     */
    private static String getFilePathFromUrl(ArticleView view, String imageLink) throws IOException {
        URL url = new URL(imageLink);
        HttpURLConnection conection = (HttpURLConnection) url
                .openConnection();
        conection.setRequestMethod("GET");
        // No body: with output on, Android sends the request as a POST.
        conection.setDoOutput(false);
        conection.connect();

        File cacheDir = new File(EkioskContext.getContext().getCacheDir(), "/" + view.Press_Id + "/" + view.Magazine_Id);
        // mkdirs also creates the press directory when needed and simply returns false when the
        // directory already exists.
        cacheDir.mkdirs();

        String fileName = String.valueOf(view.Id) + "_" + String.valueOf(System.currentTimeMillis()) + ".png";
        File outputFile = new File(cacheDir, fileName);
        if (outputFile.createNewFile()) {
            outputFile.createNewFile();
        }

        FileOutputStream fos = new FileOutputStream(outputFile);

        InputStream is = conection.getInputStream();
        int totalSize = conection.getContentLength();
        int downloadedSize = 0;
        byte[] buffer = new byte[1024];
        int bufferLength = 0;
        // read returns -1 at end of stream, which ends the copy.
        while ((bufferLength = is.read(buffer)) > 0) {
            fos.write(buffer, 0, bufferLength);
            downloadedSize += bufferLength;
        }
        fos.close();
        // path is returned only when the whole file was received
        if (downloadedSize == totalSize)
            return outputFile.getPath();

        return null;
    }

    //endregion

    //region # GetPressToEditionAccessDataModel #

    public static DataModel<PressToEditionAccessView> GetPressToEditionAccessDataModel(String access_ids) {
        // Collects press-to-edition access rows for the given ids by paging, sorted by edition
        // access id so pages follow a stable order.
        DataModel<PressToEditionAccessView> compositeDataModel = null;
        DataModel<PressToEditionAccessView> tmpDataModel;

        int currentPage = 1;

        // At most 100 requests; the loop ends earlier on an error payload or any exception,
        // keeping pages merged so far.
        while (currentPage <= 100) {
            // access_ids is inserted without URL encoding, so it must already be safe to place in
            // the path.
            String url = String.format("%1$s/?mobile/json/presstoeditionaccess/EditionAccess_Id=%2$s/sortasc=editionaccess_id/range=%3$d;100", "https://content.newsstand.example", access_ids, currentPage);
            try {
                String rawJson = NetUtils.getJsonRowFromUrl(url);

                Integer errCode = GetContentErrorCode(rawJson);

                if (errCode == null) {
                    Type type = new TypeToken<DataModel<PressToEditionAccessView>>() {
                    }.getType();
                    tmpDataModel = JsonUtils.jsonRowToModel(type, rawJson);

                    // Pages that parse to null or lack Results are skipped and the next page is
                    // requested.
                    if (tmpDataModel != null && tmpDataModel.Results != null) {
                        if (compositeDataModel == null) {
                            compositeDataModel = tmpDataModel;
                        } else {
                            compositeDataModel.Results.addAll(tmpDataModel.Results);
                        }
                    }
                } else {
                    break;
                }
            } catch (Exception ex) {
                break;
            }
            currentPage += 1;
        }

        return compositeDataModel;
    }

    //endregion

    public static List<ArticleInfoView> GetArticlesInfo(String url) {
        // Returns the article info list parsed by ArticleInfoView.fromRawJSON, the kind of list
        // GetArticlesContent consumes, or null when the fetch or parse throws.
        List<ArticleInfoView> result = null;

        try {
            String response = NetUtils.getJsonRowFromUrl(url);
            result = ArticleInfoView.fromRawJSON(response);
        } catch (Exception e) {
        }

        return result;
    }
}
