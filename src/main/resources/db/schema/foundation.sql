
-- Database-wide settings, one row (DatabaseSettingsCache)
create table DATABASESETTINGS (
  COMPANYSHORTNAME        VARCHAR2(10),
  LOCALE                  VARCHAR2(20),
  TIMEZONE                VARCHAR2(50),
  OVERALLUNIQUEGARMENTID  CHAR(1),
  REFERENCEWEEK           NUMBER,
  REFERENCEYEAR           NUMBER
);
