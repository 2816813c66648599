-- Schema of assets/database.db, the local database the app copies to <external>/publicinspectcd/database.db.
-- Tables and columns are those the DAOs read and write; rows come from the app and from update .sql files;
-- the event types below ship with it.
-- Build: sqlite3 src/main/assets/database.db < src/main/assets/database.sql

-- util/config/SysConfig.save, util/config/SettingsDAO
CREATE TABLE SysConfig (Key TEXT, Value TEXT);
-- util/dbaccess/DBSessionHelper
CREATE TABLE SessionData (Key TEXT, Value TEXT);
-- util/monitor/MonitorStatUtil
CREATE TABLE MonitorStatInfo (id INTEGER, humanID TEXT, humanName TEXT, createTime TEXT, activeTime TEXT,
    activePeriod TEXT, reportNum TEXT, complainNum TEXT, consultNum TEXT, radarNum TEXT, sortNum TEXT,
    myCaseNum TEXT, myselfNum TEXT, scannerNum TEXT, codeNum TEXT, configNum TEXT, shareNum TEXT, extend TEXT,
    reportCase TEXT, transitCase TEXT, checkCase TEXT, pluginClick TEXT);
-- util/monitor/TrafficStatsUtil, util/MyTool (both also create it if missing)
CREATE TABLE TrafficStats (_id integer primary key autoincrement, starttime long, endtime long, nettype text, bytes long);

-- util/eventtype/EventTypeDAO
CREATE TABLE EventType (ID INTEGER, Name TEXT, UniqueCode TEXT);
CREATE TABLE MainType (ID INTEGER, Name TEXT, UniqueCode TEXT, EventTypeID INTEGER);
CREATE TABLE SubType (ID INTEGER, Name TEXT, UniqueCode TEXT, EventTypeID INTEGER, MainTypeID INTEGER);
-- the part (部件) event type, uniqueCode "2" (EventTypeDAO.PART_EVENTTYPE_UNIQUECODE), its main types and the sub types it names
INSERT INTO EventType VALUES (2, '部件', '2');
INSERT INTO MainType VALUES (202, '道路交通', '202', 2), (204, '园林绿化', '204', 2), (206, '其他设施', '206', 2);
INSERT INTO SubType VALUES (20211, '交通护栏', '20211', 2, 202), (20212, '存车支架', '20212', 2, 202),
    (20405, '路灯', '20405', 2, 204), (20408, '绿化护栏', '20408', 2, 204), (20604, '水域护栏', '20604', 2, 206);
CREATE TABLE ChildType (ID INTEGER, Name TEXT, SubTypeID INTEGER);
CREATE TABLE MarkItem (ID INTEGER, Name TEXT, ChildTypeID INTEGER);
CREATE TABLE DescriptionType (ID INTEGER, Name TEXT, EventTypeID INTEGER, MainTypeID INTEGER, SubTypeID INTEGER);
CREATE TABLE District (ID INTEGER, Name TEXT);
CREATE TABLE Street (ID INTEGER, Name TEXT, DistrictID INTEGER);
CREATE TABLE Community (ID INTEGER, Name TEXT, DistrictID INTEGER, StreetID INTEGER);
CREATE TABLE PhyLayer (UniqueCode TEXT, ServiceLayerID TEXT);

-- update/UpdateLocalDAO, law/LawUpdateDAO
CREATE TABLE Versions (VerID INTEGER, ItemName TEXT, Version TEXT, FileType TEXT, InstallPath TEXT, Remark TEXT,
    UpdateTime TEXT);
-- law/LawLocalDAO
CREATE TABLE LawDicType (LawTypeID TEXT, LawTypeCode TEXT, LawTypeName TEXT, SeniorID TEXT, LawLevelID INTEGER);
CREATE TABLE LawDicItem (LawItemID TEXT, LawTypeID TEXT, ArticleCode INTEGER, ArticleContent TEXT, ClauseCode INTEGER,
    ClauseContent TEXT, ItemCode INTEGER, ItemContent TEXT, LawLevelID INTEGER);

-- infopersonal/InfoPersonalDAO (the *back methods; the one row has UnitID 1)
CREATE TABLE InfoPerson (UnitID INTEGER, PersonName TEXT, PersonTel TEXT, PersonWeiXin TEXT, PersonWeiXinCode TEXT,
    PersonWeiBo TEXT, PersonWeiBoCode TEXT, PersonWeiBoSina TEXT, PersonWeiBoSinaCode TEXT, PersonWeiBoTencent TEXT,
    PersonWeiBoTencentCode TEXT, PersonWeiBoSohu TEXT, PersonWeiBoSohuCode TEXT, Mark INTEGER, Ranking INTEGER,
    CurMark INTEGER, ExcMark INTEGER);
-- generalsearch/PublicPOIDAO (read by position, so the order counts)
CREATE TABLE PublicPOIs (POIID TEXT, POIName TEXT, SimpleDesp TEXT, DetailDesp TEXT, POITypeName TEXT, POITYPE INTEGER,
    PhoneNum TEXT, MediaPath TEXT, BelongTO TEXT, CreateTime TEXT, LastUpdateTime TEXT, Address TEXT,
    Latitude REAL, Longitude REAL);
-- home/CityDicDao (read by position: 0 code, 1 name, 4 hot)
CREATE TABLE ToDicCity (CityCode TEXT, CityName TEXT, AeraGrade INTEGER, issupportpi INTEGER, IsHotCity INTEGER);
-- home/HomeNewsDAO
CREATE TABLE toPublicNews (newsid INTEGER, title TEXT, content TEXT, createtime TEXT, picpath TEXT, goodCount INTEGER,
    readCount INTEGER, setTop INTEGER);
-- home/NewsCommDAO
CREATE TABLE toPublicNewsComm (newsCommid INTEGER, newsid INTEGER, newsCommHumanName TEXT, publishTime TEXT,
    newsCommContent TEXT, goodCount INTEGER);
-- home/UserDAO
CREATE TABLE PublicUser (USERID INTEGER, USERNAME TEXT, GENDER TEXT, PWD TEXT, CELLPHONE TEXT, LASTLOGINTIME TEXT,
    CLIENTVER TEXT, MARK INTEGER, GRADE INTEGER, IMEI TEXT, HEADIMG TEXT, CREATETIME TEXT, REMARK TEXT);
-- emptied by util/config/ConfigFragment.clearTables only
CREATE TABLE toPublicReport (reportID INTEGER);
CREATE TABLE toPublicReportMedia (mediaID INTEGER);
