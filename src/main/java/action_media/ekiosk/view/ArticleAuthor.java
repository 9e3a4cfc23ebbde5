package action_media.ekiosk.view;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Author of an article, an element of the article's "AuthorList". Only the first author is shown
 * and stored.
 */
public class ArticleAuthor {
    private String name;
    /** Position, may be empty. */
    private String post;
    private String imageId;

    /** Name is required; Post and ImageId may be absent. */
    public static ArticleAuthor fromJSON(JSONObject rawObject) throws JSONException {
        ArticleAuthor author = new ArticleAuthor();
        author.name = rawObject.getString("Name");
        author.post = rawObject.optString("Post");
        author.imageId = rawObject.optString("ImageId");
        return author;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }
}
