-- The NPD (legal documents) database that ships with the app as src/main/assets/ekiosk_npd.zip
-- (remade by make-ekiosk-npd.sh beside this file). NpdDatabaseHelper opens it as it is (version 1,
-- empty onCreate), so every table is here. Rubrics and documents share Npd_Docs: a rubric has module
-- id 0, a document its module id (99) and revision date; uid 1 is the root rubric (parent -1). Npd_List
-- holds each document's table of contents, one row per heading, in Structure_Id order; a document's
-- contents are written again when it is updated (REPLACE), so (Parent, Structure_Id) is unique.
-- The documents, uids and contents are those of the legal-documents service (stubs/data/npd.json);
-- document 1003 ships in its revision of 2024-03-01, before Article 128 was added.
PRAGMA user_version = 1;
CREATE TABLE Npd_Docs (Npd_Uid INTEGER PRIMARY KEY, Npd_Title TEXT, Npd_Begin_Date TEXT,
    Npd_Module_Id INTEGER DEFAULT 0, Npd_Parent_Uid INTEGER, NeedsUpdate INTEGER DEFAULT 0);
CREATE TABLE Npd_List (Title TEXT, Anchor TEXT, Parent INTEGER, Type TEXT, Special_Num TEXT, Structure_Id INTEGER,
    UNIQUE (Parent, Structure_Id));
BEGIN;
-- rubrics
INSERT INTO Npd_Docs (Npd_Uid, Npd_Title, Npd_Parent_Uid) VALUES (1, 'Нормативные документы', -1);
INSERT INTO Npd_Docs (Npd_Uid, Npd_Title, Npd_Parent_Uid) VALUES (10, 'Налоги и бухгалтерский учёт', 1);
INSERT INTO Npd_Docs (Npd_Uid, Npd_Title, Npd_Parent_Uid) VALUES (11, 'Налоговый кодекс', 10);
INSERT INTO Npd_Docs (Npd_Uid, Npd_Title, Npd_Parent_Uid) VALUES (12, 'Бухгалтерский учёт', 10);
INSERT INTO Npd_Docs (Npd_Uid, Npd_Title, Npd_Parent_Uid) VALUES (20, 'Труд и кадры', 1);
INSERT INTO Npd_Docs (Npd_Uid, Npd_Title, Npd_Parent_Uid) VALUES (21, 'Трудовой кодекс', 20);
INSERT INTO Npd_Docs (Npd_Uid, Npd_Title, Npd_Parent_Uid) VALUES (22, 'Охрана труда', 20);
-- documents
INSERT INTO Npd_Docs VALUES (1001, 'Налоговый кодекс Российской Федерации. Часть вторая (извлечение)', '2024-01-01', 99, 11, 0);
INSERT INTO Npd_Docs VALUES (1002, 'Федеральный закон «О бухгалтерском учёте» (извлечение)', '2023-12-01', 99, 12, 0);
INSERT INTO Npd_Docs VALUES (1003, 'Трудовой кодекс Российской Федерации (извлечение)', '2024-03-01', 99, 21, 0);
INSERT INTO Npd_Docs VALUES (1004, 'Правила по охране труда при работе в офисе (извлечение)', '2024-05-15', 99, 22, 0);
-- contents of 1001
INSERT INTO Npd_List VALUES ('Налоговый кодекс Российской Федерации. Часть вторая (извлечение)', '', 1001, 'docroot', '', 1);
INSERT INTO Npd_List VALUES ('Часть вторая', 'ch2', 1001, 'part', '', 2);
INSERT INTO Npd_List VALUES ('Федеральные налоги', 'r8', 1001, 'section', 'VIII', 3);
INSERT INTO Npd_List VALUES ('Налог на добавленную стоимость', 'g21', 1001, 'chapter', '21', 4);
INSERT INTO Npd_List VALUES ('Налогоплательщики', 'st143', 1001, 'article', '143', 5);
INSERT INTO Npd_List VALUES ('Объект налогообложения', 'st146', 1001, 'article', '146', 6);
INSERT INTO Npd_List VALUES ('Налоговая база', 'st153', 1001, 'article', '153', 7);
INSERT INTO Npd_List VALUES ('Налоговый период', 'st163', 1001, 'article', '163', 8);
INSERT INTO Npd_List VALUES ('Налоговые ставки', 'st164', 1001, 'article', '164', 9);
INSERT INTO Npd_List VALUES ('Порядок и сроки уплаты налога в бюджет', 'st174', 1001, 'article', '174', 10);
INSERT INTO Npd_List VALUES ('Налог на доходы физических лиц', 'g23', 1001, 'chapter', '23', 11);
INSERT INTO Npd_List VALUES ('Налогоплательщики', 'st207', 1001, 'article', '207', 12);
INSERT INTO Npd_List VALUES ('Объект налогообложения', 'st209', 1001, 'article', '209', 13);
INSERT INTO Npd_List VALUES ('Доходы, не подлежащие налогообложению', 'st217', 1001, 'article', '217', 14);
INSERT INTO Npd_List VALUES ('Стандартные налоговые вычеты', 'st218', 1001, 'article', '218', 15);
INSERT INTO Npd_List VALUES ('Налоговые ставки', 'st224', 1001, 'article', '224', 16);
INSERT INTO Npd_List VALUES ('Особенности исчисления налога налоговыми агентами', 'st226', 1001, 'article', '226', 17);
INSERT INTO Npd_List VALUES ('Специальные налоговые режимы', 'r8_1', 1001, 'section', 'VIII.1', 18);
INSERT INTO Npd_List VALUES ('Упрощённая система налогообложения', 'g26_2', 1001, 'chapter', '26.2', 19);
INSERT INTO Npd_List VALUES ('Общие положения', 'st346_11', 1001, 'article', '346.11', 20);
INSERT INTO Npd_List VALUES ('Налогоплательщики', 'st346_12', 1001, 'article', '346.12', 21);
INSERT INTO Npd_List VALUES ('Объекты налогообложения', 'st346_14', 1001, 'article', '346.14', 22);
INSERT INTO Npd_List VALUES ('Налоговый и отчётный периоды', 'st346_19', 1001, 'article', '346.19', 23);
INSERT INTO Npd_List VALUES ('Налоговые ставки', 'st346_20', 1001, 'article', '346.20', 24);
INSERT INTO Npd_List VALUES ('Порядок исчисления и уплаты налога', 'st346_21', 1001, 'article', '346.21', 25);
-- contents of 1002
INSERT INTO Npd_List VALUES ('Федеральный закон «О бухгалтерском учёте» (извлечение)', '', 1002, 'docroot', '', 1);
INSERT INTO Npd_List VALUES ('Общие положения', 'r1', 1002, 'section', 'I', 2);
INSERT INTO Npd_List VALUES ('Общие положения', 'g1', 1002, 'chapter', '1', 3);
INSERT INTO Npd_List VALUES ('Цели и задачи настоящего закона', 'st1', 1002, 'article', '1', 4);
INSERT INTO Npd_List VALUES ('Сфера действия настоящего закона', 'st2', 1002, 'article', '2', 5);
INSERT INTO Npd_List VALUES ('Основные понятия', 'st3', 1002, 'article', '3', 6);
INSERT INTO Npd_List VALUES ('Объекты бухгалтерского учёта', 'st5', 1002, 'article', '5', 7);
INSERT INTO Npd_List VALUES ('Требования к бухгалтерскому учёту', 'r2', 1002, 'section', 'II', 8);
INSERT INTO Npd_List VALUES ('Требования к бухгалтерскому учёту', 'g2', 1002, 'chapter', '2', 9);
INSERT INTO Npd_List VALUES ('Обязанность ведения бухгалтерского учёта', 'st6', 1002, 'article', '6', 10);
INSERT INTO Npd_List VALUES ('Организация ведения бухгалтерского учёта', 'st7', 1002, 'article', '7', 11);
INSERT INTO Npd_List VALUES ('Первичные учётные документы', 'st9', 1002, 'article', '9', 12);
INSERT INTO Npd_List VALUES ('Регистры бухгалтерского учёта', 'st10', 1002, 'article', '10', 13);
INSERT INTO Npd_List VALUES ('Инвентаризация активов и обязательств', 'st11', 1002, 'article', '11', 14);
INSERT INTO Npd_List VALUES ('Общие требования к бухгалтерской отчётности', 'st13', 1002, 'article', '13', 15);
INSERT INTO Npd_List VALUES ('Состав бухгалтерской отчётности', 'st14', 1002, 'article', '14', 16);
INSERT INTO Npd_List VALUES ('Хранение документов бухгалтерского учёта', 'st29', 1002, 'article', '29', 17);
INSERT INTO Npd_List VALUES ('Приложение. Перечень первичных учётных документов', 'pr1', 1002, 'untyped', '', 18);
-- contents of 1003
INSERT INTO Npd_List VALUES ('Трудовой кодекс Российской Федерации (извлечение)', '', 1003, 'docroot', '', 1);
INSERT INTO Npd_List VALUES ('Часть третья', 'ch3', 1003, 'part', '', 2);
INSERT INTO Npd_List VALUES ('Трудовой договор', 'r3', 1003, 'section', 'III', 3);
INSERT INTO Npd_List VALUES ('Общие положения', 'g10', 1003, 'chapter', '10', 4);
INSERT INTO Npd_List VALUES ('Понятие трудового договора. Стороны трудового договора', 'st56', 1003, 'article', '56', 5);
INSERT INTO Npd_List VALUES ('Содержание трудового договора', 'st57', 1003, 'article', '57', 6);
INSERT INTO Npd_List VALUES ('Срок трудового договора', 'st58', 1003, 'article', '58', 7);
INSERT INTO Npd_List VALUES ('Заключение трудового договора', 'g11', 1003, 'chapter', '11', 8);
INSERT INTO Npd_List VALUES ('Документы, предъявляемые при заключении трудового договора', 'st65', 1003, 'article', '65', 9);
INSERT INTO Npd_List VALUES ('Форма трудового договора', 'st67', 1003, 'article', '67', 10);
INSERT INTO Npd_List VALUES ('Испытание при приёме на работу', 'st70', 1003, 'article', '70', 11);
INSERT INTO Npd_List VALUES ('Рабочее время', 'r4', 1003, 'section', 'IV', 12);
INSERT INTO Npd_List VALUES ('Общие положения', 'g15', 1003, 'chapter', '15', 13);
INSERT INTO Npd_List VALUES ('Понятие рабочего времени. Нормальная продолжительность рабочего времени', 'st91', 1003, 'article', '91', 14);
INSERT INTO Npd_List VALUES ('Сокращённая продолжительность рабочего времени', 'st92', 1003, 'article', '92', 15);
INSERT INTO Npd_List VALUES ('Сверхурочная работа', 'st99', 1003, 'article', '99', 16);
INSERT INTO Npd_List VALUES ('Время отдыха', 'r5', 1003, 'section', 'V', 17);
INSERT INTO Npd_List VALUES ('Отпуска', 'g19', 1003, 'chapter', '19', 18);
INSERT INTO Npd_List VALUES ('Ежегодные оплачиваемые отпуска', 'st114', 1003, 'article', '114', 19);
INSERT INTO Npd_List VALUES ('Продолжительность ежегодного основного оплачиваемого отпуска', 'st115', 1003, 'article', '115', 20);
INSERT INTO Npd_List VALUES ('Порядок предоставления ежегодных оплачиваемых отпусков', 'st122', 1003, 'article', '122', 21);
INSERT INTO Npd_List VALUES ('Очерёдность предоставления ежегодных оплачиваемых отпусков', 'st123', 1003, 'article', '123', 22);
INSERT INTO Npd_List VALUES ('Продление или перенесение ежегодного оплачиваемого отпуска', 'st124', 1003, 'article', '124', 23);
INSERT INTO Npd_List VALUES ('Реализация права на отпуск при увольнении работника', 'st127', 1003, 'article', '127', 24);
-- contents of 1004
INSERT INTO Npd_List VALUES ('Правила по охране труда при работе в офисе (извлечение)', '', 1004, 'docroot', '', 1);
INSERT INTO Npd_List VALUES ('Общие положения', 'r1', 1004, 'section', 'I', 2);
INSERT INTO Npd_List VALUES ('Общие положения', 'g1', 1004, 'chapter', '1', 3);
INSERT INTO Npd_List VALUES ('Сфера применения правил', 'st1', 1004, 'article', '1', 4);
INSERT INTO Npd_List VALUES ('Обязанности работодателя', 'st2', 1004, 'article', '2', 5);
INSERT INTO Npd_List VALUES ('Обязанности работников', 'st3', 1004, 'article', '3', 6);
INSERT INTO Npd_List VALUES ('Обучение по охране труда', 'st4', 1004, 'article', '4', 7);
INSERT INTO Npd_List VALUES ('Требования охраны труда', 'r2', 1004, 'section', 'II', 8);
INSERT INTO Npd_List VALUES ('Требования к рабочим местам', 'g2', 1004, 'chapter', '2', 9);
INSERT INTO Npd_List VALUES ('Размещение рабочих мест', 'st5', 1004, 'article', '5', 10);
INSERT INTO Npd_List VALUES ('Освещение', 'st6', 1004, 'article', '6', 11);
INSERT INTO Npd_List VALUES ('Микроклимат', 'st7', 1004, 'article', '7', 12);
INSERT INTO Npd_List VALUES ('Требования при работе с оборудованием', 'g3', 1004, 'chapter', '3', 13);
INSERT INTO Npd_List VALUES ('Работа с персональным компьютером', 'st8', 1004, 'article', '8', 14);
INSERT INTO Npd_List VALUES ('Перерывы в работе', 'st9', 1004, 'article', '9', 15);
INSERT INTO Npd_List VALUES ('Электробезопасность', 'st10', 1004, 'article', '10', 16);
INSERT INTO Npd_List VALUES ('Действия в аварийных ситуациях', 'st11', 1004, 'article', '11', 17);
COMMIT;
