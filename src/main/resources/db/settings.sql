-- The plainest settings rows: client version limits, databases and units. No users (the stand-in server has a
-- command to add one). The LIMS SFTP host of MA is this machine; its user and password are set by whoever runs it.
insert into PU.wtx_version (version_min, version_last) values (327, 327);
insert into PU.wtx_dbs (db, sftp_ip, sftp_path) values ('PU', null, null), ('MA', '127.0.0.1:2222', 'lims'), ('TE', null, null);
insert into PU.wtx_enheter (db, enhet) values ('AD', 'mast'), ('MA', 'mast'), ('MA', 'njur'), ('TE', 'mast'), ('DM', 'mast');
-- The HLA allele lists of the HLA dialog, as Importing writes them from Yaswa, and the first national rotations.
update PU.wtx_dbs set yaswa_HLAloci='V_GENO_HLA_A:01:01 02:01 03:01 11:01 24:02 ##V_GENO_HLA_B:07:02 08:01 15:01 35:01 44:02 ##V_GENO_HLA_CW:03:04 04:01 05:01 07:01 07:02 ##V_GENO_HLA_DRB1:01:01 03:01 04:01 07:01 13:01 15:01 ##V_GENO_HLA_DRB345:3*01:01 3*02:02 4*01:01 5*01:01 ##V_GENO_HLA_DQA1:01:01 01:02 03:01 05:01 ##V_GENO_HLA_DQB1:02:01 03:01 03:02 05:01 06:02 ##V_GENO_HLA_DPA1:01:03 02:01 ##V_GENO_HLA_DPB1:01:01 02:01 04:01 04:02 ##V_SERO_HLA_A:1 2 3 11 24 ##V_SERO_HLA_B:7 8 27 35 44 ##V_SERO_HLA_BW:w4 w6 ##V_SERO_HLA_CW:3 4 7 ##V_SERO_HLA_DR:1 3 4 7 15 ##V_SERO_HLA_DQ:2 5 6 7 8 ##' where db='PU';
insert into PU.NatRotalist (rotaorder, organ, cc) values ('UGHM', 'PA', 1), ('GH', 'LE', 1);
