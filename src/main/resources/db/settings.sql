-- The plainest settings rows: client version limits, databases and units. No users (the stand-in server has a
-- command to add one). The LIMS SFTP host of MA is this machine; its user and password are set by whoever runs it.
insert into PU.wtx_version (version_min, version_last) values (327, 327);
insert into PU.wtx_dbs (db, sftp_ip, sftp_path) values ('PU', null, null), ('MA', '127.0.0.1:2222', 'lims'), ('TE', null, null);
insert into PU.wtx_enheter (db, enhet) values ('AD', 'mast'), ('MA', 'mast'), ('MA', 'njur'), ('TE', 'mast'), ('DM', 'mast');
