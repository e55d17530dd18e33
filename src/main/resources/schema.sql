-- The repository: the tables and columns that the back end reads and writes.
-- Loads unchanged on PostgreSQL and MariaDB, and starts the repository afresh.

DROP TABLE IF EXISTS OrgParm;
DROP TABLE IF EXISTS CustomParm;
DROP TABLE IF EXISTS OrgRefCode;
DROP TABLE IF EXISTS Organisation;
DROP TABLE IF EXISTS OrgRole;
DROP TABLE IF EXISTS Person;
DROP TABLE IF EXISTS IpClass;
DROP TABLE IF EXISTS IpRltshp;
DROP TABLE IF EXISTS StaffMemberRole;
DROP TABLE IF EXISTS IpContact;
DROP TABLE IF EXISTS Event;
DROP TABLE IF EXISTS AccessGroup;
DROP TABLE IF EXISTS AccessGroupMembers;
DROP TABLE IF EXISTS AccessGroupFlat;
DROP TABLE IF EXISTS DocumentItem;
DROP TABLE IF EXISTS DocumentRevision;
DROP TABLE IF EXISTS DocumentData;
DROP TABLE IF EXISTS ContentManagement;
DROP TABLE IF EXISTS ReportGroup;
DROP TABLE IF EXISTS ReportHeader;
DROP TABLE IF EXISTS ReportView;
DROP TABLE IF EXISTS ReportViewSource;
DROP TABLE IF EXISTS ReportInstance;
DROP TABLE IF EXISTS ReportTask;
DROP TABLE IF EXISTS ReportBroadcast;
DROP TABLE IF EXISTS SourceFilter;
DROP TABLE IF EXISTS KeyGenerator;
DROP SEQUENCE IF EXISTS SystemSeq;
DROP SEQUENCE IF EXISTS EventSeq;
DROP SEQUENCE IF EXISTS DocumentSeq;

CREATE TABLE OrgParm (
    IpOrg INTEGER NOT NULL,
    ParmName VARCHAR(60) NOT NULL,
    ParmValue VARCHAR(500),
    PRIMARY KEY (IpOrg, ParmName)
);

CREATE TABLE CustomParm (
    IpOrg INTEGER NOT NULL,
    ParmName VARCHAR(60) NOT NULL,
    ParmValue VARCHAR(500),
    PRIMARY KEY (IpOrg, ParmName)
);

CREATE TABLE OrgRefCode (
    IpOrg INTEGER NOT NULL,
    RefTypeCode VARCHAR(30) NOT NULL,
    RefCode VARCHAR(60) NOT NULL,
    ShortDescription VARCHAR(200),
    PRIMARY KEY (IpOrg, RefTypeCode, RefCode)
);

CREATE TABLE Organisation (
    IpOrg INTEGER NOT NULL PRIMARY KEY,
    LocalTimeZoneCode VARCHAR(60)
);

CREATE TABLE OrgRole (
    IpOrg INTEGER NOT NULL,
    RoleCode VARCHAR(60) NOT NULL,
    ShortDescription VARCHAR(200),
    DefaultFlag BOOLEAN,
    PRIMARY KEY (IpOrg, RoleCode)
);

CREATE TABLE Person (
    IpPerson INTEGER NOT NULL PRIMARY KEY,
    FirstName VARCHAR(100),
    LastName VARCHAR(100),
    FullName VARCHAR(200),
    PreferredLanguageCode VARCHAR(10),
    PrivateKeyId VARCHAR(30),
    PrivateURL VARCHAR(500),
    Soundex VARCHAR(100),
    Status VARCHAR(30),
    LocalTimeZoneCode VARCHAR(60)
);

CREATE TABLE IpClass (
    IpId INTEGER NOT NULL,
    EmailLeft VARCHAR(200) NOT NULL,
    EmailRight VARCHAR(200),
    Password VARCHAR(200),
    StartDate DATE,
    EndDate DATE,
    AccessAttempts INTEGER,
    PasswordExpired BOOLEAN,
    CRC VARCHAR(20)
);

CREATE TABLE IpRltshp (
    IpParent INTEGER NOT NULL,
    IpChild INTEGER NOT NULL,
    RltshpTypeCode VARCHAR(30) NOT NULL,
    StartDate DATE,
    EndDate DATE,
    RltshpLevelCode VARCHAR(30),
    PrivacyLevelCode VARCHAR(30),
    InternalReferenceId VARCHAR(100),
    IpLastModifier INTEGER,
    LastModifiedDate DATE
);

CREATE TABLE StaffMemberRole (
    IpAccessOrg INTEGER NOT NULL,
    IpEmployer INTEGER NOT NULL,
    IpEmployee INTEGER NOT NULL,
    RoleCode VARCHAR(60) NOT NULL,
    StartDate DATE,
    EndDate DATE
);

CREATE TABLE IpContact (
    IpId INTEGER NOT NULL,
    ContactTypeCode VARCHAR(30) NOT NULL,
    ContactCode VARCHAR(30),
    EmailAddress VARCHAR(200),
    PreferredContact BOOLEAN,
    ContactFormatCode VARCHAR(30),
    EncodeContent BOOLEAN
);

CREATE TABLE Event (
    EventId INTEGER NOT NULL PRIMARY KEY,
    EventTypeCode VARCHAR(30),
    EventCode VARCHAR(30),
    EventData TEXT,
    IpSource INTEGER,
    UnitId INTEGER,
    ReferenceId INTEGER,
    ContentId INTEGER,
    SessionId VARCHAR(200),
    TomcatSessionId VARCHAR(200),
    ReasonCode VARCHAR(200),
    ReasonDescription VARCHAR(2000),
    EventDate DATE,
    EventTime INTEGER,
    GMTDateTime BIGINT,
    FinancialTransactionValue DECIMAL(18,2),
    FinancialCommission DECIMAL(18,2),
    FinancialDestinationValue DECIMAL(18,2),
    FinancialTaxValue DECIMAL(18,2)
);

CREATE TABLE AccessGroup (
    AccessGroupId INTEGER NOT NULL PRIMARY KEY,
    IpOrg INTEGER,
    ShortDescription VARCHAR(200),
    StatusCode VARCHAR(30)
);

CREATE TABLE AccessGroupMembers (
    AccessGroupId INTEGER NOT NULL,
    SubjectTypeCode VARCHAR(30) NOT NULL,
    SubjectId INTEGER,
    SubjectCode VARCHAR(500),
    InternalReferenceId VARCHAR(500),
    StartDate DATE,
    EndDate DATE,
    ExcludeFlag BOOLEAN
);

CREATE TABLE AccessGroupFlat (
    AccessGroupId INTEGER NOT NULL,
    IpPerson INTEGER NOT NULL,
    PRIMARY KEY (AccessGroupId, IpPerson)
);

CREATE TABLE DocumentItem (
    DocumentId INTEGER NOT NULL PRIMARY KEY,
    IpOrg INTEGER,
    DocumentTypeCode VARCHAR(30),
    StatusCode VARCHAR(30),
    MediaTypeCode VARCHAR(30),
    LocationCode VARCHAR(30),
    SubjectAccessCode VARCHAR(30),
    ShortDescription VARCHAR(200),
    Comments VARCHAR(2000),
    IpCreator INTEGER,
    CreationGMTDateTime BIGINT,
    CreationDate DATE,
    CreationTime INTEGER,
    IpLastReviewer INTEGER,
    ReviewGMTDateTime BIGINT,
    ReviewDate DATE,
    ReviewTime INTEGER
);

CREATE TABLE DocumentRevision (
    RevisionId INTEGER NOT NULL PRIMARY KEY,
    DocumentId INTEGER NOT NULL,
    IpLastModifier INTEGER,
    ModifyTypeCode VARCHAR(30),
    RevisionStatusCode VARCHAR(30),
    FileName VARCHAR(500),
    FileExtention VARCHAR(100),
    FileSizeInBytes INTEGER,
    Comments VARCHAR(2000),
    MimeTypeCode VARCHAR(200),
    ModifyGMTDateTime BIGINT,
    ModifyDate DATE,
    ModifyTime INTEGER,
    StorageCodexCode VARCHAR(30),
    StorageCodexChunks INTEGER,
    StorageCodexFileSize INTEGER,
    PublishFlag BOOLEAN,
    IndexFlag BOOLEAN
);

CREATE TABLE DocumentData (
    RevisionId INTEGER NOT NULL,
    DataSeqNbr INTEGER NOT NULL,
    DataChunk VARCHAR(4000),
    PRIMARY KEY (RevisionId, DataSeqNbr)
);

CREATE TABLE ContentManagement (
    ContentManagementId INTEGER NOT NULL PRIMARY KEY,
    IpOrg INTEGER,
    ContentCode VARCHAR(60),
    ContentTypeCode VARCHAR(60)
);

CREATE TABLE ReportGroup (
    GroupId INTEGER NOT NULL PRIMARY KEY,
    ShortDescription VARCHAR(200)
);

CREATE TABLE ReportHeader (
    ReportId INTEGER NOT NULL PRIMARY KEY,
    ReportName VARCHAR(200)
);

CREATE TABLE ReportView (
    ViewId INTEGER NOT NULL PRIMARY KEY,
    ViewDescription VARCHAR(200)
);

CREATE TABLE ReportViewSource (
    SourceId INTEGER NOT NULL PRIMARY KEY,
    SourceName VARCHAR(200)
);

CREATE TABLE ReportInstance (
    ReportInstanceId INTEGER NOT NULL PRIMARY KEY,
    ReportId INTEGER
);

CREATE TABLE ReportTask (
    TaskId INTEGER NOT NULL PRIMARY KEY,
    ShortDescription VARCHAR(200)
);

CREATE TABLE ReportBroadcast (
    BroadcastId INTEGER NOT NULL PRIMARY KEY,
    SubjectLine VARCHAR(200),
    FileName VARCHAR(200)
);

CREATE TABLE SourceFilter (
    SourceFilterId INTEGER NOT NULL PRIMARY KEY,
    FilterValue VARCHAR(200),
    IpPerson INTEGER
);

CREATE TABLE KeyGenerator (
    TableName VARCHAR(100) NOT NULL PRIMARY KEY,
    LastSequenceNumber INTEGER NOT NULL
);

CREATE SEQUENCE SystemSeq START WITH 1000;
CREATE SEQUENCE EventSeq START WITH 1000;
CREATE SEQUENCE DocumentSeq START WITH 1000;

INSERT INTO KeyGenerator (TableName, LastSequenceNumber) VALUES ('SystemSeq', 1000);
INSERT INTO KeyGenerator (TableName, LastSequenceNumber) VALUES ('EventSeq', 1000);
INSERT INTO KeyGenerator (TableName, LastSequenceNumber) VALUES ('DocumentSeq', 1000);

-- The primary organisation (1) and its system administrator (2).
INSERT INTO Organisation (IpOrg, LocalTimeZoneCode) VALUES (1, 'GMT');
INSERT INTO OrgRole (IpOrg, RoleCode, ShortDescription, DefaultFlag) VALUES (1, 'ADMIN', 'Administrator', FALSE);
INSERT INTO OrgRole (IpOrg, RoleCode, ShortDescription, DefaultFlag) VALUES (1, 'CONSUMER', 'Consumer', TRUE);
INSERT INTO Person (IpPerson, FirstName, LastName, FullName, Status) VALUES (2, 'System', 'Administrator', 'System Administrator', 'ACTIVE');
INSERT INTO IpRltshp (IpParent, IpChild, RltshpTypeCode, StartDate, EndDate) VALUES (1, 2, 'STAFFMEMBER', '2000-01-01', '9999-12-31');
INSERT INTO StaffMemberRole (IpAccessOrg, IpEmployer, IpEmployee, RoleCode, StartDate, EndDate) VALUES (1, 1, 2, 'ADMIN', '2000-01-01', '9999-12-31');
