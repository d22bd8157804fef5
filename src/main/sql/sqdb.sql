-- Schema and start-up rows of sqdb.db3, the database MyDbHelper opens; the build zips it into assets/dbs.zip.
-- Voter data is not shipped: it comes from the Import path or the sync.

PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES('en_US');

-- App settings, one row per _id, read by position: getLicense / getSMSUrl read valm at 1 and vale at 2.
--   3 app status ("Inactive" blocks the app), 4 licence (valm request code, vale key; saveLicense fills it),
--   5 surveyor flag, 7 last sync qid received (parsed as int), 8 SMS API url.
CREATE TABLE tbl_settings (
    _id INTEGER PRIMARY KEY,
    valm TEXT,
    vale TEXT
);
INSERT INTO tbl_settings (_id, valm, vale) VALUES (3, 'appStatus', 'Active');
INSERT INTO tbl_settings (_id, valm, vale) VALUES (4, '', '');
INSERT INTO tbl_settings (_id, valm, vale) VALUES (5, 'surveyor', '0');
INSERT INTO tbl_settings (_id, valm, vale) VALUES (7, 'lastQid', '0');
INSERT INTO tbl_settings (_id, valm, vale) VALUES (8, 'smsUrl', '');

-- Message templates; row 1 is the SMS / slip text whose #TOKENS# the screens replace.
-- SMSConfigActivity saves it with "\n#CANDIDATE#\n#SYMBOL#" at the end, so the seed ends the same way.
CREATE TABLE tbl_msgs (
    mid INTEGER PRIMARY KEY,
    msg TEXT
);
INSERT INTO tbl_msgs (mid, msg) VALUES (1, 'Dear #NAME#,
Ward: #WARD#  Booth: #BOOTHID#  Serial No: #SRNO#
Card No: #CARDNO#
Address: #ADDRESS#
Polling Station: #POLLINGSTATION#
#FAMILY#
#CANDIDATE#
#SYMBOL#');

-- Polling stations (booths); tbl_voters.boothID points here. checkboothApplies reads psname at position 1.
CREATE TABLE tbl_polling (
    _id INTEGER PRIMARY KEY,
    psname TEXT,
    epsname TEXT
);

-- Address parts of the list; tbl_voters.spid points at _id, pid is the polling station (tbl_polling._id),
-- spid the part number; male / female are the voter counts shown in the address-wise list.
CREATE TABLE tbl_subparts (
    _id INTEGER PRIMARY KEY,
    pid INTEGER NOT NULL DEFAULT 0,
    spid INTEGER NOT NULL DEFAULT 0,
    partbname TEXT NOT NULL DEFAULT '',
    epartbname TEXT NOT NULL DEFAULT '',
    male INTEGER NOT NULL DEFAULT 0,
    female INTEGER NOT NULL DEFAULT 0
);

-- Voters. Ids parsed with Integer.parseInt must not be NULL (0 = not set); isdead / isvoted hold 'true' / 'false';
-- color holds 'Red', 'Yellow', 'Green', 'Orange' or '' (other); sex holds 'पुरुष' or 'स्त्री';
-- birthdate / aniversary hold 'yyyy-MM-dd' (strftime('%m', ...) picks the month); NULL text shows as "Select".
-- baseref = baselaid, basepartid as 3 digits, baseserial as 4 digits (e.g. 2760010023): the sync updates by it.
CREATE TABLE tbl_voters (
    _id INTEGER PRIMARY KEY,
    spid INTEGER NOT NULL DEFAULT 0,
    psid INTEGER NOT NULL DEFAULT 0,
    vsurname TEXT NOT NULL DEFAULT '',
    vname TEXT NOT NULL DEFAULT '',
    vmname TEXT NOT NULL DEFAULT '',
    esurname TEXT NOT NULL DEFAULT '',
    ename TEXT NOT NULL DEFAULT '',
    emname TEXT NOT NULL DEFAULT '',
    houseno TEXT NOT NULL DEFAULT '',
    voterno INTEGER NOT NULL DEFAULT 0,
    sex TEXT NOT NULL DEFAULT '',
    age INTEGER NOT NULL DEFAULT 0,
    vcard TEXT NOT NULL DEFAULT '',
    photo TEXT,
    status TEXT,
    isdead TEXT NOT NULL DEFAULT 'false',
    mobile TEXT,
    color TEXT NOT NULL DEFAULT '',
    isvoted TEXT NOT NULL DEFAULT 'false',
    fid INTEGER NOT NULL DEFAULT 0,
    blood TEXT,
    jid INTEGER NOT NULL DEFAULT 0,
    oid INTEGER NOT NULL DEFAULT 0,
    housetype TEXT,
    newaddr TEXT,
    rid TEXT,
    kid INTEGER NOT NULL DEFAULT 0,
    gid INTEGER NOT NULL DEFAULT 0,
    adhar TEXT,
    birthdate TEXT,
    baselaid INTEGER NOT NULL DEFAULT 0,
    basepartid INTEGER NOT NULL DEFAULT 0,
    baseserial INTEGER NOT NULL DEFAULT 0,
    matchedPMC TEXT,
    aniversary TEXT,
    native TEXT,
    aid INTEGER NOT NULL DEFAULT 0,
    homelocation TEXT NOT NULL DEFAULT '',
    previousward INTEGER,
    previousserial INTEGER,
    boothID INTEGER,
    groupId INTEGER NOT NULL DEFAULT 0,
    baseref INTEGER
);

-- Lookup tables behind the pickers; each gets one row, since an empty list crashes its picker (YadiBinder on null).
CREATE TABLE tbl_jat (
    jid INTEGER PRIMARY KEY,
    jatm TEXT NOT NULL DEFAULT '',
    jate TEXT NOT NULL DEFAULT ''
);
INSERT INTO tbl_jat (jid, jatm, jate) VALUES (1, 'इतर', 'Other');

CREATE TABLE tbl_occupation (
    oid INTEGER PRIMARY KEY,
    occum TEXT NOT NULL DEFAULT '',
    occue TEXT NOT NULL DEFAULT ''
);
INSERT INTO tbl_occupation (oid, occum, occue) VALUES (1, 'इतर', 'Other');

CREATE TABLE tbl_karykarta (
    _id INTEGER PRIMARY KEY,
    kname TEXT NOT NULL DEFAULT ''
);
INSERT INTO tbl_karykarta (_id, kname) VALUES (1, 'Other');

CREATE TABLE tbl_area (
    aid INTEGER PRIMARY KEY,
    aname TEXT NOT NULL DEFAULT '',
    aenglish TEXT NOT NULL DEFAULT ''
);
INSERT INTO tbl_area (aid, aname, aenglish) VALUES (1, 'इतर', 'Other');

CREATE TABLE tbl_gaon (
    _id INTEGER PRIMARY KEY,
    gaon TEXT NOT NULL DEFAULT '',
    egaon TEXT NOT NULL DEFAULT ''
);
INSERT INTO tbl_gaon (_id, gaon, egaon) VALUES (1, 'इतर', 'Other');

-- Duplicate names list: ename is the English full name "esurname ename emname", vname the Marathi one, nos the count.
CREATE TABLE tbl_dubar (
    ename TEXT NOT NULL DEFAULT '',
    vname TEXT NOT NULL DEFAULT '',
    nos INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE tbl_newvoters (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL DEFAULT '',
    addr TEXT NOT NULL DEFAULT '',
    mob TEXT NOT NULL DEFAULT ''
);

CREATE TABLE tbl_institute (
    instID INTEGER PRIMARY KEY,
    institute TEXT NOT NULL DEFAULT ''
);

-- Slips printed: pdate is 'dd-MM-yyyy' (BalajiBTActivity), voterid a tbl_voters._id.
CREATE TABLE tbl_printDetails (
    _id INTEGER PRIMARY KEY,
    pdate TEXT,
    voterid INTEGER
);

-- Voter groups; getGroups reads groupId, groupName, status at positions 0, 1, 2.
CREATE TABLE tbl_groups (
    groupId INTEGER PRIMARY KEY,
    groupName TEXT,
    status TEXT
);

CREATE TABLE tbl_photos (
    _id INTEGER PRIMARY KEY,
    photo TEXT
);

-- Voter images by voter id; getVoterImg reads the image at position 1.
CREATE TABLE tbl_vimgs (
    id INTEGER PRIMARY KEY,
    img TEXT
);

-- Outgoing sync queue: getLocalSynch reads qid at 0 and the JSON synchData at 1; the server's reply deletes by qid.
CREATE TABLE tbl_sync2017 (
    qid INTEGER PRIMARY KEY AUTOINCREMENT,
    syncObj TEXT,
    updtOn TEXT
);

-- Older sync queue: _getLocalSynch reads positions 0 to 10 in this order.
CREATE TABLE tbl_sync (
    qid INTEGER PRIMARY KEY AUTOINCREMENT,
    tbl TEXT,
    tabFields TEXT,
    tabValues TEXT,
    laid INTEGER,
    partid INTEGER,
    pdfid INTEGER,
    updtOn TEXT,
    whrField TEXT,
    whrVal TEXT,
    queryType TEXT
);
