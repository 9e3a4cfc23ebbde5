/*
 * Maps numeric error codes from the id2 service to Russian messages for display. A LinkedHashMap
 * keeps insertion order, so iteration follows the order of the put calls, not numeric order.
 */
package action_media.ekiosk.object;

import java.util.LinkedHashMap;

/**
 * Типы ошибок и упорядочивание кода их регистрации
 */
public class ErrorType {
    public static LinkedHashMap<Integer, String> id2ErrorType = new LinkedHashMap<Integer, String>()
    {
        {
            // LinkedHashMap accepts one null key, so get(null) returns the unknown-error message.
            // A code that is not listed returns null from get.
            put(null, "Не известная ошибка");

            // ошибки начальной идентификации
            put(1, "Не все обязательные параметры инициализированы");
            put(2, "Параметры содержат значения которые невозможно привести к требуемому типу");
            put(3, "Не верно подписан запрос");
            put(4, "Приложение с таким идентификатором не существует");

            // ошибки валидации процесса
            put(5, "Пользователь не имеет активной сессии");
            put(6, "Токен не существует");
            put(7, "Окен был уничтожен");
            // Put right after 7, so iteration reaches 77 before 8.
            put(77, "Токен был закрыт");
            put(8, "Токен устарел");
            put(9, "Ошибка создания токена");
            put(10, "Ошибка создания сессии пользователя (пользователь не прошел авторизацию)");
            put(11, "Неверный формат команды");

            // ошибки аутентификации
            put(17, "Неверный логин/пароль");

            // внутренние ошибки
            put(100, "Внутренняя ошибка");
        }
    };
}
