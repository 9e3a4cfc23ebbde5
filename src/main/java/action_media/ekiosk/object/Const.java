package action_media.ekiosk.object;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Общие константы приложения и сообщения пользователю
 */
public class Const {

    /**
     * Application id sent to the content service with every article request (formatted with %d).
     */
    public static final int appId = 10082;

    /**
     * Month names for issue titles ("№5, Март 2015"); index = month - 1.
     */
    public static final String[] months = {
            "Январь", "Февраль", "Март", "Апрель", "Май", "Июнь",
            "Июль", "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь"
    };

    /**
     * id2 error texts by server code: the list kept in ErrorType under this name.
     */
    public static final Map<Integer, String> id2ErrorList = ErrorType.id2ErrorType;

    /**
     * Site domain of each press of the catalogue, in the order the press ids are sent to the services.
     */
    public static final LinkedHashMap<Integer, String> ekioskPressToDomain = new LinkedHashMap<Integer, String>() {
        {
            put(1, "www.finvestnik.example");
            put(52, "www.uchet.example");
            put(105, "www.jurobzor.example");
            put(210, "www.metodist.example");
            put(320, "www.kadry.example");
        }
    };

    /**
     * Messages shown to the user. The constant names are stored in the Updatable table as the last
     * error of a model, so they must not be renamed.
     */
    public enum ToastMessage {
        AppError("Произошла ошибка. Попробуйте позже"),
        NoInternet("Для работы с приложением подключите Интернет"),
        NoContent("Материал не загружен. Для чтения подключите Интернет"),
        PurchaseError("Не удалось оформить подписку"),
        PurchaseRequestError("Не удалось получить список покупок"),
        PurchaseRequestTimeoutError("Сервис покупок не отвечает"),
        UserProlongationFailed("Не удалось продлить сессию. Войдите снова"),
        UserAuthorizationFailed("Ошибка авторизации. Войдите снова"),
        TextDescriptionTooLong("Текст сообщения длиннее 1024 символов"),
        TextFIOTooShort("Имя короче 2 символов"),
        TextFIOTooLong("Имя длиннее 64 символов"),
        TextEmailNoWellFormat("Неверный формат e-mail");

        private final String text;

        ToastMessage(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
