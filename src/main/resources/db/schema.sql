-- Tables and columns the client uses, per database (schema = database code). A line "--@ <codes>" starts a part
-- that stubs.server.SqlEngine creates in each listed database.
--@ PU DO MA HU UP GB TE DM
create table general_docs (id int, uid int identity, anv varchar(255), content varchar(max), fileID int,
	ftyp varchar(255), locked char(1), owned char(1), tstamp datetime, type varchar(255));
--@ PU MA HU UP GB TE DM
create table rasAdmin (uid int identity, allowcert char(1), anv varchar(10), bankid varchar(50), cert varbinary(max),
	cert2 varchar(max), email varchar(100), enhet varchar(8), inloggs int, namn varchar(32), priv varbinary(128),
	priv2 varchar(max), pubkey varbinary(max), pubkeystr nvarchar(4000), pw varbinary(32), roles varbinary(32),
	roles2 varchar(max), sanv varchar(255), tstamp datetime);
create table smart_logg (id int, anv varchar(16), id2 int, id3 int, tid datetime, typ varchar(16));
create table examins (id int, no int identity, anv varchar(255), cc int, dokid int, godk varchar(255),
	label varchar(255), remsent datetime, sign1 varchar(50), sign2 varchar(50), sign3 varchar(255), state int,
	tstamp datetime, utid datetime);
--@ MA HU UP GB TE DM
create table smart_id (id int, anv varchar(255), cc int, ddate date, dead char(1), dialenh varchar(255),
	dkod varchar(255), enamn varchar(255), fnamn varchar(255), fupklin varchar(255),
	hasLD varchar(255), lan int, langd int, nefrol varchar(255), remkomm varchar(max), scnr varchar(255),
	sex varchar(255), tstamp datetime);
create table smart_tx (id int, txno int, accDate date, age int, antiDon varchar(255), antidonText varchar(max),
	anv varchar(255), APC varchar(255), art_anast int, blgr varchar(255), blgrInkomp varchar(255), cc int, comp_cc int,
	dblNjurar varchar(255), dcdF varchar(255), delayCause int, diagnCode varchar(255), diagnICD varchar(255),
	dialDate date, dialys int, donAge int, donId int, dsaMFI int, dTime int, enhKod varchar(255), fTime int,
	graftLoss varchar(255), hPRA varchar(255), indDos1 int, indDos2 int, indDos3 int, iniBasal varchar(255),
	iniInduk varchar(255), iniStud varchar(255), isSTEP varchar(255), istid_njure int, istid_pankr int,
	kombPankr varchar(255), kontroll varchar(max), kreaRegr varchar(50), lastFU date, lastSeen date, lossCause int,
	lossDate date, lost varchar(255), maskinPerf varchar(255), mHLA_A int, mHLA_B int, mHLA_DQ int, mHLA_DR int,
	mott_tidp datetime, mott_uid int, neverFunc varchar(255), noArt int, onsetDay int, opelz int, PRA varchar(255),
	prefDSA varchar(255), pTxDia varchar(255), pTxDia1v varchar(255), pTxDiaNo int, rcc int, regblock char(1),
	rej_cc int, reperf varchar(255), simCNX varchar(255), surgeon int, TEA varchar(255), toRond varchar(255), tpNo int,
	tpOrt int, tprond varchar(max), tpTyp varchar(255), tstamp datetime, txDate date, txectDate date,
	uMMtext varchar(max), upprMM varchar(255), vaskRek varchar(255), xtest varchar(255));
create table lung_tx (id int, txno int, age int, anv varchar(255), blgrInkomp char(1), cc int, comp_cc int,
	dcdF varchar(255), diagnCode varchar(255), diagnICD varchar(255), dLung varchar(255), donAge int, donId int,
	dTime int, enhKod varchar(255), EVLPtid int, fTime int, graftLoss varchar(255), istid_lung int, lastFU date,
	lastSeen date, lossCause int, lossDate date, lost varchar(255), maskinPerf varchar(255), mHLA_A int, mHLA_B int,
	mHLA_DQ int, mHLA_DR int, mott_tidp datetime, mott_uid int, neverFunc varchar(255), regblock char(1), rej_cc int,
	reperf varchar(255), reperf2 varchar(255), tidpExtub datetime, tidResp int, tpNo int, tpOrt int, tpTyp varchar(255),
	tstamp datetime, txDate date);
create table pancreas_tx (id int, txno int, accDate date, age int, antiDon varchar(255), antidonText varchar(max),
	anv varchar(255), APC varchar(255), art_anast int, bcbTyp varchar(255), blgr varchar(255), blgrInkomp char(1),
	cc int, comp_cc int, delayCause int, diagnICD varchar(255), donAge int, donId int, dsaMFI varchar(255), dTime int,
	enhKod varchar(255), fTime int, graftLoss varchar(255), hPRA varchar(255), iniBasal varchar(255),
	iniInduk varchar(255), iniStud varchar(255), istid_pancr int, kreaRegr varchar(255), lastFU date, lastSeen date,
	lossCause int, lossDate date, lost varchar(255), maskinPerf varchar(255), mHLA_A int, mHLA_B int, mHLA_DQ int,
	mHLA_DR int, mott_tidp datetime, mott_uid int, neverFunc varchar(255), noArt int, onsetDay int,
	otxInfEnd varchar(255), otxInfStart varchar(255), PRA varchar(255), regblock char(1), rej_cc int,
	reperf varchar(255), surgeon int, TEA varchar(255), tpNo int, tpOrt int, tpTyp varchar(255), tstamp datetime,
	txDate date, txectDate date, uMMtext varchar(max), upprMM varchar(255), vaskRek varchar(255), xtest varchar(255));
create table smart_comp (id int, txno int, uid int identity, anv varchar(255), cc int, date date, kat int,
	organ char(1), tstamp datetime, txt varchar(255), typ int);
create table smart_rej (id int, txno int, uid int identity, antirej varchar(255), anv varchar(255), banff int, cc int,
	date date, diagn int, dos1 varchar(255), dos2 varchar(255), dos3 varchar(255), dos4 varchar(255), grade int, mnb int,
	no1 varchar(255), no2 varchar(255), no3 varchar(255), no4 varchar(255), onDay int, organ char(1),
	rejxtest varchar(255), SM varchar(255), tstamp datetime);
create table smart_fu_is (id int, txno int, uid int identity, anv varchar(255), cc int, date date, dose1 varchar(255),
	dose2 varchar(255), dose3 varchar(255), dose4 varchar(255), dose5 varchar(255), drug1 varchar(255),
	drug2 varchar(255), drug3 varchar(255), drug4 varchar(255), drug5 varchar(255), organ char(1), tstamp datetime);
create table smart_fu_lab (id int, txno int, uid int identity, AKI float, anv varchar(255), BKpcr int, c_peptid float,
	cc int, CMVpcr int, cystC varchar(255), date date, distrib varchar(255), eGFR int, GFR int, HbA1c int, konc_cya int,
	konc_cya2 varchar(255), konc_cyaC2 int, konc_ever float, konc_siri float, konc_tacro float, krea int, locked char(1),
	mask int, mpa0 float, mpa120 float, mpa30 float, mpaAUC int, organ varchar(255), tstamp datetime);
create table smart_fusion (id int, beads varchar(max), catalogId varchar(255), date date, sampleId varchar(255),
	tstamp datetime, type varchar(255));
create table njtx_utred (id int, uid int identity, ansvlak varchar(255), antiA int, antiB int, anv varchar(255),
	blgr varchar(255), calcPRA float, cc int, enamn varchar(255), enhKod varchar(255), fnamn varchar(255),
	hasLD varchar(255), inkDate date, langd int, mott_tidp datetime, mott_uid int, njurenh varchar(255),
	regblock char(1), remkomm varchar(max), status int, stDetails varchar(255), stepveto varchar(255), tstamp datetime);
create table njtx_step (id int, cc int, StepAccGen varchar(255), StepDoAcc varchar(max), StepNoAcc varchar(max));
create table tplist (id int, accHCV varchar(255), aktAB varchar(255), anmdat date, avFlag char(1), blgr varchar(255),
	cc int, dcd varchar(255), DR1 varchar(255), DR2 varchar(255), encode varchar(255), enhet varchar(255),
	enhKod varchar(255), ftur varchar(255), kommentar varchar(max), margdon varchar(255), MMP varchar(255),
	name varchar(255), onList varchar(255), pankreas varchar(255), permAv varchar(255), removFlag varchar(255),
	scnr varchar(255), sndRanv varchar(255), sndRemind char(1), sndRtime datetime, SNx varchar(255), tillfAv char(1),
	tptext varchar(max));
create table funcTest (id int, adl int, anv varchar(255), balans int, borg int, cc int, date date, halB int, halL int,
	halR int, hstyrkL float, hstyrkR float, larstyrkL float, larstyrkR float, sts30 int, taB int, taL int, taR int,
	trapptest int, tstamp datetime, vikt float, waist int, walktest int);
create table bokningar (id int, uid int identity, anv varchar(255), cc int, dr varchar(255), flag1 char(1),
	flag2 varchar(5), flag3 varchar(5), label varchar(255), mott_uid int, owner varchar(255), text varchar(max),
	tid datetime, tstamp datetime);
create table labimport (uid int identity, ext varchar(255), fnamn varchar(255), labdata varchar(max), skip char(1),
	tstamp datetime);
create table ldonor_bas (id int, txno int, antid int, anv varchar(255), arbekg varchar(255), art varchar(255),
	art_x varchar(255), avskriven int, blgr varchar(255), blodenh int, cc int, ctangio varchar(255), ddate date,
	dead char(1), enamn varchar(255), enhet varchar(255), enhKod varchar(255), externDB char(1), fnamn varchar(255),
	GFR int, glcbelast varchar(255), Hb_0 int, Hb_1m int, Hb_1v int, kasserad varchar(255), kompltyp varchar(255),
	kontakt varchar(255), krea_0 int, krea_1m int, krea_1v int, kurator varchar(255), kurator_klar varchar(255),
	kurator_str varchar(255), lakbes1 varchar(255), lakbes1_klar varchar(255), lakbes2 varchar(255),
	lakbes2_klar varchar(255), letterrecdr varchar(255), letterrecdr_klar varchar(255), lost char(1), lostDate date,
	mott_dat date, mott_tidp datetime, mott_uid int, myokardscint varchar(255), nefrolog varchar(255), noart int,
	offSTEP char(1), op_dat date, opkompl varchar(255), opkonv varchar(10), opkonv_text varchar(max),
	opsida varchar(255), optid int, optyp int, othFup varchar(255), prov_blgr varchar(255), prov_koag varchar(255),
	prov_rutin varchar(255), rec_enhet varchar(255), rec_klar char(1), rec_namn varchar(255), rec_nefrolog varchar(255),
	rec_pnr varchar(255), regBlock char(1), remitterad varchar(255), rtgpulm varchar(255), sc_cc int,
	sc_row varchar(255), scnr varchar(255), scValid char(1), slakt varchar(255), specText varchar(max), status int,
	STEPacc char(1), STEPcc int, STEPinfo varchar(max), STEPrid int, text varchar(max), tstamp datetime, txid int,
	ukg varchar(255), uljnjur varchar(255), utskr_dat date, xexam1 varchar(255), xexam2 varchar(255));
create table ldonor_remiss (id int, uid int identity, alat float, alb int, alp float, anamText varchar(max),
	anv varchar(255), apc int, aptt int, asat float, be float, bil int, ca float, cc int, crp int, date date, fGlc float,
	gt float, hb int, HbA1c float, k float, na int, nsjd_spec varchar(max), nsjdText varchar(max), OGTT int, p float,
	pk float, relspec int, relText varchar(max), reltyp int, tid_nsjd varchar(255), trc int, tstamp datetime, urat int,
	utred varchar(255), view3 int, vita float);
create table ldonor_uppfoljn (id int, uid int identity, analg int, analg_loc varchar(255), anv varchar(255), cc int,
	complTyp varchar(255), data_spec varchar(max), date date, dead varchar(255), dead_spec varchar(max), deaddate date,
	dialys varchar(255), ekoloss varchar(255), health varchar(255), icDis varchar(255), icdis_spec varchar(max),
	icDisTyp varchar(255), lateCompl varchar(255), latecompl_spec varchar(max), lost varchar(255), lostDate date,
	lostSpec varchar(255), negExp varchar(255), pain varchar(255), posExp varchar(255), redMent varchar(255),
	redPhys varchar(255), rest_date date, sc_cc int, sc_import char(1), sc_no char(1), sc_row int, sc_time datetime,
	sc_user varchar(255), sjskr int, trombemb varchar(255), tstamp datetime, UTdisTyp varchar(255), view3 int,
	woundTyp varchar(255));
create table ldonor_view3 (id int, uid int identity, alburi varchar(255), alburi_1 int, alburi_2 int, alburi_3 float,
	alburi_4 int, alburi_spec varchar(max), antihyp int, anv varchar(255), bmi varchar(255), cc int, cystC float,
	date date, diab varchar(255), diab_ar int, diab_beh int, diast int, eGFR int, GFR int, GFRmetod int, hdl float,
	kol float, krea int, langd int, ldl varchar(255), lipdrugs int, proturi varchar(255), proturi_1 int, proturi_2 float,
	proturi_3 float, proturi_4 float, proturi_spec varchar(max), sc_import char(1), specDiab varchar(255), systol int,
	tg float, tobak varchar(255), tstamp datetime, typ varchar(255), vikt float);
create table ldonor_utred (id int, klar char(1), utred varchar(50));
create table ldonor_plan (no int, uid int identity, date date, don_id int, studBesok int, text varchar(max),
	titer int);
--@ PU
create table unique_id (uid int identity, birthdate date, code1 varchar(10), code2 varchar(10), mode int,
	NRID varchar(12), oid varchar(50));
create table ddonor_bas (id int, afroam varchar(255), age int, AKI_m varchar(255), anamnes varchar(max),
	anamnesDur varchar(max), anamnestext varchar(max), anv varchar(255), arrivBuk varchar(255), arrivThorax varchar(255),
	avd varchar(255), bastest varchar(255), batchnr varchar(255), beslut_anh varchar(255), beslut_grund varchar(255),
	beslut_narst varchar(255), beslut_und varchar(255), beslut_undantag varchar(255), beslut_val int,
	blgasdata varchar(max), blgr varchar(255), blgr_m varchar(255), blgr_sign varchar(255), bronk_st varchar(255),
	bronk_tidp datetime, cc int, cerebralangio varchar(255), corangio_st varchar(255), corangio_tidp datetime,
	CTbuktorax_st varchar(255), CTbuktorax_tidp datetime, cvk_sid varchar(255), DCD char(1), diab_beh int,
	diab_debar int, diab_typ varchar(255), diabetes varchar(255), diagnICD varchar(255), doccc int,
	doddiagn varchar(255), dodsorsak varchar(255), donreg_anv varchar(255), donreg_text varchar(max),
	donreg_tstamp datetime, donreg_val varchar(255), enamn varchar(255), enhet varchar(255), fax varchar(255),
	fnamn varchar(255), forsknProj varchar(255), heart_info varchar(max), heart_komm varchar(max),
	heart_kontra varchar(255), heart_local varchar(255), heart_organ varchar(255), heparin int, hjkarlsjd varchar(255),
	hjUkg_st varchar(255), hjUkg_tidp datetime, hypertoni varchar(255), infart_art varchar(255), infart_cvk varchar(255),
	inremsjh varchar(255), irrAb varchar(255), iva_cc int, iva_komm varchar(max), kcc int, KDRI float, kidney1 int,
	kidney1_expstr varchar(max), kidney2 int, kidney2_expstr varchar(max), kidney_alertICU varchar(255),
	kidney_alertWard varchar(255), kidney_call1 varchar(255), kidney_call2 varchar(255), kidney_call3 varchar(255),
	kidney_call4 varchar(255), kidney_call5 varchar(255), kidney_kass1 varchar(255), kidney_kass2 varchar(255),
	kidney_komm varchar(max), kidney_left varchar(255), kidney_margdon varchar(255), kidney_noaccept varchar(255),
	kidney_right varchar(255), kidney_skick varchar(255), kidney_tplabklar varchar(255), kidney_val1 varchar(255),
	kidney_val2 varchar(255), kidney_val3 varchar(255), kidney_val4 varchar(255), kidney_val5 varchar(255),
	kidney_val_sign varchar(255), kidney_val_tidp datetime, kommtext varchar(max), kon char(1), lab_komm varchar(max),
	labdata varchar(max), langd int, liver_info varchar(max), liver_komm varchar(max), liver_kontra varchar(255),
	liver_local varchar(255), liver_main varchar(255), liver_nosplit varchar(255), liver_seg varchar(255),
	liver_segexp varchar(255), liver_split varchar(255), localcode varchar(255), lung1 int, lung2 int,
	lung_1 varchar(255), lung_2 varchar(255), lung_dbl varchar(255), lung_info varchar(max), lung_kass1 varchar(255),
	lung_kass2 varchar(255), lung_komm varchar(max), lung_kontra varchar(255), luPulm_st varchar(255),
	luPulm_tidp datetime, mannitol int, missbruk varchar(255), missbruk_spec varchar(max), multi_kontra varchar(255),
	multi_krit varchar(255), multi_krit_kir varchar(255), multi_tarm varchar(255), multi_visc varchar(255),
	nkommtext varchar(max), no_hdrugs int, nuvsjd varchar(255), odl varchar(255), odl_text varchar(max),
	offer_heart varchar(max), offer_kidney varchar(max), offer_liver varchar(max), offer_lung varchar(max),
	offer_pankreas varchar(max), ongoing varchar(255), ongoingInf varchar(255), op_komm varchar(max), opcc int,
	opcheck varchar(255), opPersonal varchar(255), organ_expstr varchar(max), outinbox varchar(max),
	ownerDB varchar(255), pancreas_komm varchar(max), pancreas_whole varchar(255), pankr_info varchar(max),
	pankr_kontra varchar(255), pankr_local varchar(255), pcc int, pfluidBatch varchar(255), plasmaBest varchar(255),
	polis_befal varchar(255), polis_beslut varchar(255), polis_distr varchar(255), polis_tel varchar(255),
	prover_sent varchar(255), puri_index float, Rh varchar(255), rmed_distr varchar(255), rmed_dr varchar(255),
	rmed_odb varchar(255), rmed_polis varchar(255), rmed_polis_text varchar(max), rmed_tel varchar(255),
	rmed_yttr varchar(255), Rnr varchar(255), sagmanBest varchar(255), scan_anamnes_uid int, scan_blgr_uid int,
	scan_virus_uid int, scandianr varchar(255), scKidExch varchar(255), scPayback varchar(255), scValid varchar(255),
	sjukhus varchar(255), smoker varchar(255), status int, steroider int, tcc int, tidp_1stcontact datetime,
	tidp_angio datetime, tidp_asystoli datetime, tidp_avslut datetime, tidp_diagn1 datetime, tidp_diagn2 datetime,
	tidp_dodforkl datetime, tidp_inkomst datetime, tidp_insitu datetime, tidp_notouch datetime, tidp_opplan datetime,
	tidp_opslut datetime, tidp_opstart datetime, tidp_planavslut datetime, tidp_resp datetime, tidp_samtycke datetime,
	tidsjd varchar(255), totAbdPerf varchar(255), totHjPerf varchar(255), totLungPerf varchar(255),
	tpord_antib varchar(255), tpord_antib_sign varchar(255), tpord_antib_tidp datetime, tpord_sm varchar(255),
	tpord_sm_sign varchar(255), tpord_sm_tidp datetime, tptcc int, tstamp datetime, txenh int, uljlever_st varchar(255),
	uljlever_tidp datetime, usticka varchar(255), ustix_m varchar(255), vavn_cornea varchar(255),
	vavn_cornea_text varchar(max), vavn_other varchar(255), vavn_other_text varchar(max), vikt float,
	virus_sign varchar(50), virus_tidp datetime, yPack int, bronk_uid int, corangio_uid int, CTbuktorax_uid int,
	hjUkg_uid int, luPulm_uid int, uljlever_uid int);
create table ddonor_min (id int, kidney1 int, kidney2 int, ownerDB varchar(255), sjukhus varchar(255),
	tidp_1stcontact datetime, tidp_insitu datetime, txenh int);
create table ddonor_dcd (id int, uid int identity, anv varchar(255), autoRes varchar(255), autoRes_dur int,
	avbrTyp varchar(255), beslut_fact varchar(255), cc int, dmc1ar varchar(255), dmc2v varchar(255), dmc3m varchar(255),
	dmcIni varchar(255), dokKontr varchar(255), ejdcd varchar(255), kommentar varchar(max), kontakt_iva varchar(255),
	kontakt_tx varchar(255), orsak_ejdcd varchar(255), rapp1ar varchar(255), rapp1arAnv varchar(255),
	rapp2v varchar(255), rapp2vAnv varchar(255), rapp3m varchar(255), rapp3mAnv varchar(255), rappIni varchar(255),
	rappIniAnv varchar(255), rappKomm varchar(255), tidp_autoRes datetime, tidp_avbrBeslut datetime,
	tidp_avbrProcess datetime, tidp_beslut datetime, tidp_brytpunkt datetime, tidp_dokKontr datetime,
	tidp_leaveOp datetime, tidp_samtUtred datetime, tstamp datetime);
create table ddonor_ivadata (id int, no int identity, anv varchar(255), cc int, cvp varchar(255), dat_tid datetime,
	diastol varchar(255), diures varchar(255), map varchar(255), PEEP varchar(255), puls varchar(255),
	saturation varchar(255), systol varchar(255), temp varchar(255), tstamp datetime);
create table ddonor_kontakt (id int, no int identity, anv varchar(255), cc int, kontakt_dr varchar(255),
	kontakt_koord varchar(255), kontakt_livan varchar(255), kontakt_livbak varchar(255), kontakt_njbak varchar(255),
	kontakt_res1 varchar(255), kontakt_res2 varchar(255), kontakt_res3 varchar(255), kontakt_res4 varchar(255),
	kontakt_ssk varchar(255), kontakt_than varchar(255), kontakt_thbak varchar(255), kontakt_thutjour varchar(255),
	kontakt_tplab varchar(255), kontakt_utjour varchar(255), kontakt_virol varchar(255), tstamp datetime);
create table ddonor_organ (id int, uid int identity, AB0incomp varchar(255), anstart_tidp datetime, anv varchar(255),
	avdinfo_tidp datetime, backtabl_tidp datetime, ber_antid varchar(255), ber_optid varchar(255), bltransf varchar(255),
	cc int, dialys_form varchar(255), dialys_senast varchar(255), fastande varchar(255), hamtad_tidp datetime,
	hjarrive_tidp datetime, inf varchar(255), infostr varchar(max), inringd_tidp datetime, ivainfo_tidp datetime,
	komm varchar(max), liv_seg varchar(255), multidata varchar(max), number varchar(5), opanmald varchar(255),
	opinfo_tidp datetime, opstart_tidp datetime, organ varchar(2), ownerDB varchar(255), perfusionist_tidp datetime,
	pnr varchar(255), primjour_tidp datetime, pump varchar(255), rec_id int, rectillop_tidp datetime, scnr varchar(255),
	sin_dx varchar(255), testsIncluded varchar(255), thanest_name varchar(255), thanest_tidp datetime,
	thkir_name varchar(255), tplabinfo_tidp datetime, transfmed_info varchar(max), transport varchar(255),
	tsjh_tidp datetime, tstamp datetime, txavd_tidp datetime, txkir_tidp datetime, txstart_tidp datetime,
	uvainfojour_tidp datetime, waitXtest varchar(255), xtestHLA varchar(255), xtestSvar varchar(255),
	xtestTo varchar(255));
create table ddonor_transport (id int, no int identity, anv varchar(255), cc int, tptAnkomst varchar(255),
	tptAnkPlace varchar(255), tptAvfard varchar(255), tptAvfPlace varchar(255), tptBest varchar(255),
	tptDebit varchar(255), tptFirma varchar(255), tptFlight varchar(255), tptHasAnk varchar(255), tptHasAvf varchar(255),
	tptIsDebit varchar(255), tptKontakt varchar(255), tptTyp varchar(255), tptUppdrag varchar(255), tstamp datetime);
create table ddonor_liver (id int);
create table ddonor_kidney (id int);
create table ddonor_lung (id int);
create table ddonor_heart (id int);
create table HLAtype (id int, uid int identity, A1 varchar(255), A2 varchar(255), anv varchar(255), B1 varchar(255),
	B2 varchar(255), Bw1 varchar(255), Bw2 varchar(255), cc int, Cw1 varchar(255), Cw2 varchar(255), donId int,
	DP1 varchar(255), DP2 varchar(255), DPa1 varchar(255), DPa2 varchar(255), DQ1 varchar(255), DQ2 varchar(255),
	DQa1 varchar(255), DQa2 varchar(255), DR1 varchar(255), DR2 varchar(255), DRx1 varchar(255), DRx2 varchar(255),
	locked char(1), seroA1 varchar(255), seroA2 varchar(255), seroB1 varchar(255), seroB2 varchar(255),
	seroCw1 varchar(255), seroCw2 varchar(255), seroDQ1 varchar(255), seroDQ2 varchar(255), seroDR1 varchar(255),
	seroDR2 varchar(255), seroDRx1 varchar(255), seroDRx2 varchar(255), tstamp datetime);
create table virusSerologi (id int, uid int identity, anti_covid19 varchar(255), antiHBc varchar(255),
	antiHBs varchar(255), anv varchar(255), cc int, CMV varchar(255), covid19RNA varchar(255),
	covid19sample varchar(255), date date, EBV varchar(255), HBpcr varchar(255), HBsAg varchar(255), HCV varchar(255),
	HCVpcr varchar(255), HDV varchar(255), HIV varchar(255), HIVrna varchar(255), HSV varchar(255), HTLV varchar(255),
	komm varchar(max), locked varchar(255), lues varchar(255), Morbilli varchar(255), toxoplasmos varchar(255),
	tstamp datetime, vaccVZV varchar(255), vaccVZVdate date, virus_sign varchar(255), VZV varchar(255));
create table donorforms (id int, data varchar(max));
create table ddon_xtest (anv varchar(255), ciDSA char(1), don_id int, don_scnr varchar(255), rec_id int,
	rec_scnr varchar(255), text varchar(max), titerB int, titerT int, tstamp datetime, xtestB char(1), xtestT char(1));
create table UrgentRequest (no int identity, aktiv varchar(255), anv varchar(255), basdata varchar(max), cc int,
	dokid int, enhet varchar(255), faxcc int, organ varchar(255), sokdata varchar(max), tstamp datetime, typ int);
create table NatRotalist (uid int identity, accept varchar(255), acceptAnv varchar(255), anv varchar(255), bypass int,
	cc int, organ varchar(2), rotaorder varchar(max), scnr int, tstamp datetime);
create table OrganBalans (no int identity, ab_datum varchar(255), active char(1), age varchar(255), anv varchar(255),
	blgr varchar(255), cc int, datum varchar(255), gender varchar(255), history varchar(255), karakt varchar(255),
	organ varchar(255), ownerDB varchar(255), partner varchar(255), scnr varchar(255), skuld varchar(10),
	tstamp datetime, typ int);
create table adressbok (uid int identity, data varchar(max), kat varchar(16), label varchar(255), loc varchar(50));
create table ICD10 (uid int identity, kat int, kod varchar(255), swe varbinary(max), text varchar(max));
create table smart_koder (btext varbinary(max), idx int, kat int, kod varchar(255), ntext nvarchar(400), subkat int);
create table wtx_dbs (db varchar(255), prefs varchar(max), sc_pw varchar(255), sc_user varchar(255),
	sftp_ip varchar(255), sftp_path varchar(255), sftp_pw varchar(255), sftp_user varchar(255),
	yaswa_HLAloci varchar(max), yaswa_replace varchar(max));
create table wtx_enheter (_key varchar(max), db varchar(255), enhet varchar(255));
create table wtx_version (version_last int, version_min int);
create table wtx_files (uid int identity, data varchar(max), fname varchar(255), tstamp datetime);
create table wtx_sftpfiles (uid int identity, fname varchar(255), fContent varchar(max), flag varchar(255),
	flagchange datetime);
create table wtx_siths (anv varchar(255), arch varchar(255), dlls varchar(255), path varchar(255));
create table wtx_message (uid int identity, no int, tstamp datetime, text varchar(max));
