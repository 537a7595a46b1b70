CREATE TABLE client (
	client_id INTEGER NOT NULL,
	client_name TEXT,
	visible INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (client_id)
);
CREATE TABLE user (
	client_id INTEGER NOT NULL,
	user_id INTEGER NOT NULL,
	username TEXT,
	password TEXT,
	access_level INTEGER DEFAULT 0,
	visible INTEGER DEFAULT 0,
	phone TEXT,
	email TEXT,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (client_id, user_id)
);
CREATE TABLE registered_service (
	service_id INTEGER NOT NULL,
	client_id INTEGER NOT NULL,
	visible INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (client_id, service_id)
);
CREATE TABLE area (
	area_code TEXT NOT NULL,
	area_name TEXT,
	visible INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (area_code)
);
CREATE TABLE channel (
	channel_code TEXT NOT NULL,
	channel_name TEXT,
	thumbnail TEXT,
	visible INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (channel_code)
);
CREATE TABLE store (
	store_code TEXT NOT NULL,
	channel_code TEXT NOT NULL,
	address TEXT,
	phone TEXT,
	area_code TEXT,
	opening_hour TEXT,
	visible INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (channel_code, store_code)
);
CREATE TABLE routing (
	channel_code TEXT NOT NULL,
	store_code TEXT NOT NULL,
	user_id INTEGER NOT NULL,
	start_date TEXT NOT NULL,
	end_date TEXT NOT NULL,
	visible INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (channel_code, store_code, user_id, start_date, end_date)
);
CREATE TABLE brand (
	brand_id INTEGER NOT NULL,
	brand_name TEXT,
	visible INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (brand_id)
);
CREATE TABLE item (
	channel_code TEXT NOT NULL,
	brand_id INTEGER,
	item_code TEXT NOT NULL,
	item_name TEXT NOT NULL,
	visible INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (channel_code, item_code, item_name)
);
CREATE TABLE item_price (
	channel_code TEXT NOT NULL,
	brand_id INTEGER,
	item_code TEXT NOT NULL,
	item_name TEXT NOT NULL,
	price TEXT,
	remark TEXT,
	visible INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (channel_code, item_code, item_name)
);
CREATE TABLE oos_check (
	sheet_name TEXT NOT NULL,
	channel_code TEXT NOT NULL,
	item_code TEXT NOT NULL,
	item_name TEXT NOT NULL,
	start_date TEXT NOT NULL,
	end_date TEXT NOT NULL,
	sort_index INTEGER DEFAULT 0,
	visible INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (sheet_name, channel_code, item_code, item_name, start_date, end_date)
);
CREATE TABLE oos_check_data (
	sheet_name TEXT NOT NULL,
	channel_code TEXT NOT NULL,
	store_code TEXT NOT NULL,
	user_id INTEGER NOT NULL,
	item_code TEXT NOT NULL,
	item_name TEXT NOT NULL,
	start_date TEXT NOT NULL,
	end_date TEXT NOT NULL,
	answer TEXT,
	sync_status INTEGER DEFAULT 0,
	visible INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date)
);
CREATE TABLE mi (
	sheet_name TEXT NOT NULL,
	channel_code TEXT NOT NULL,
	item_code TEXT NOT NULL,
	item_name TEXT NOT NULL,
	start_date TEXT NOT NULL,
	end_date TEXT NOT NULL,
	sort_index INTEGER DEFAULT 0,
	visible INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (sheet_name, channel_code, item_code, item_name, start_date, end_date)
);
CREATE TABLE mi_check_data (
	micode TEXT NOT NULL,
	user_id INTEGER,
	channel TEXT,
	store TEXT,
	brand TEXT,
	cat TEXT,
	detailedit TEXT,
	file_path TEXT DEFAULT '',
	product TEXT DEFAULT '',
	duration TEXT DEFAULT '',
	start_date TEXT,
	end_date TEXT,
	sync_status INTEGER DEFAULT 0,
	visible INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (micode)
);
CREATE TABLE psp_4 (
	sheet_name TEXT NOT NULL,
	channel_code TEXT NOT NULL,
	item_code TEXT NOT NULL,
	item_name TEXT NOT NULL,
	start_date TEXT NOT NULL,
	end_date TEXT NOT NULL,
	suggested_price TEXT,
	ods TEXT,
	fds TEXT,
	sort_index INTEGER DEFAULT 0,
	visible INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (sheet_name, channel_code, item_code, item_name, start_date, end_date)
);
CREATE TABLE psp_4_price_data (
	sheet_name TEXT NOT NULL,
	channel_code TEXT NOT NULL,
	store_code TEXT NOT NULL,
	user_id INTEGER NOT NULL,
	item_code TEXT NOT NULL,
	item_name TEXT NOT NULL,
	start_date TEXT NOT NULL,
	end_date TEXT NOT NULL,
	suggested_price TEXT,
	ods TEXT,
	fds TEXT,
	price TEXT,
	remark TEXT,
	sync_status INTEGER DEFAULT 0,
	visible INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date)
);
CREATE TABLE psp_4_ods_data (
	sheet_name TEXT NOT NULL,
	channel_code TEXT NOT NULL,
	store_code TEXT NOT NULL,
	user_id INTEGER NOT NULL,
	item_code TEXT NOT NULL,
	item_name TEXT NOT NULL,
	start_date TEXT NOT NULL,
	end_date TEXT NOT NULL,
	suggested_price TEXT,
	ods TEXT,
	fds TEXT,
	ods_price TEXT,
	sync_status INTEGER DEFAULT 0,
	visible INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date)
);
CREATE TABLE psp_4_fds_data (
	sheet_name TEXT NOT NULL,
	channel_code TEXT NOT NULL,
	store_code TEXT NOT NULL,
	user_id INTEGER NOT NULL,
	item_code TEXT NOT NULL,
	item_name TEXT NOT NULL,
	start_date TEXT NOT NULL,
	end_date TEXT NOT NULL,
	suggested_price TEXT,
	ods TEXT,
	fds TEXT,
	fds_price TEXT,
	sync_status INTEGER DEFAULT 0,
	visible INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date)
);
CREATE TABLE crp (
	sheet_name TEXT NOT NULL,
	channel_code TEXT NOT NULL,
	item_code TEXT NOT NULL,
	item_name TEXT NOT NULL,
	start_date TEXT NOT NULL,
	end_date TEXT NOT NULL,
	suggested_price TEXT,
	remark TEXT,
	sort_index INTEGER DEFAULT 0,
	visible INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (sheet_name, channel_code, item_code, item_name, start_date, end_date)
);
CREATE TABLE crp_data (
	sheet_name TEXT NOT NULL,
	channel_code TEXT NOT NULL,
	store_code TEXT NOT NULL,
	user_id INTEGER NOT NULL,
	item_code TEXT NOT NULL,
	item_name TEXT NOT NULL,
	start_date TEXT NOT NULL,
	end_date TEXT NOT NULL,
	suggested_price TEXT,
	remark TEXT,
	price TEXT,
	input_remark TEXT,
	file_path TEXT,
	sync_status INTEGER DEFAULT 0,
	visible INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date)
);
CREATE TABLE osd (
	sheet_name TEXT NOT NULL,
	channel_code TEXT NOT NULL,
	brand_id INTEGER NOT NULL,
	task TEXT NOT NULL,
	reason_category TEXT NOT NULL,
	start_date TEXT NOT NULL,
	end_date TEXT NOT NULL,
	store_codes TEXT,
	sort_index INTEGER DEFAULT 0,
	visible INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (sheet_name, channel_code, brand_id, task, reason_category, start_date, end_date)
);
CREATE TABLE osd_data (
	sheet_name TEXT NOT NULL,
	channel_code TEXT NOT NULL,
	store_code TEXT NOT NULL,
	brand_id INTEGER NOT NULL,
	task TEXT NOT NULL,
	reason_category TEXT NOT NULL,
	start_date TEXT NOT NULL,
	end_date TEXT NOT NULL,
	sort_index INTEGER DEFAULT 0,
	user_id INTEGER NOT NULL,
	reason_code TEXT,
	no_of_photo INTEGER DEFAULT 0,
	file_path TEXT,
	sync_status INTEGER DEFAULT 0,
	visible INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (sheet_name, channel_code, store_code, user_id, brand_id, task, reason_category, start_date, end_date)
);
CREATE TABLE osd_pdf (
	channel_code TEXT NOT NULL,
	start_date TEXT NOT NULL,
	end_date TEXT NOT NULL,
	file_path TEXT NOT NULL,
	save_path TEXT,
	visible INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (channel_code, start_date, end_date, file_path)
);
CREATE TABLE osd_reason (
	reason_category TEXT NOT NULL,
	reason_code TEXT NOT NULL,
	reason_text TEXT,
	input_type INTEGER DEFAULT 0,
	visible INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT,
	PRIMARY KEY (reason_category, reason_code)
);
CREATE TABLE photo (
	photo_id INTEGER PRIMARY KEY AUTOINCREMENT,
	channel_code TEXT,
	store_code TEXT,
	user_id INTEGER,
	item_name TEXT,
	task_content TEXT,
	file_path TEXT,
	sync_status INTEGER DEFAULT 0,
	creation_time TEXT,
	last_update_time TEXT
);
CREATE VIEW store_view AS SELECT store.*,
	area.area_name AS area_name,
	channel.channel_name AS channel_name,
	channel.thumbnail AS thumbnail,
	routing.user_id AS user_id,
	routing.start_date AS start_date,
	routing.end_date AS end_date
	FROM store
	INNER JOIN routing ON routing.channel_code = store.channel_code AND routing.store_code = store.store_code AND routing.visible = 1
	LEFT JOIN area ON area.area_code = store.area_code
	LEFT JOIN channel ON channel.channel_code = store.channel_code
;
CREATE VIEW item_price_view AS SELECT item_price.*,
	brand.brand_name AS brand_name
	FROM item_price
	LEFT JOIN brand ON brand.brand_id = item_price.brand_id
;
CREATE VIEW oos_check_view AS SELECT oos_check.*,
	routing.user_id AS user_id,
	routing.store_code AS store_code,
	routing.start_date AS routing_start_date,
	routing.end_date AS routing_end_date,
	IFNULL(d.answer, '') AS answer
	FROM oos_check
	INNER JOIN routing ON routing.channel_code = oos_check.channel_code AND routing.visible = 1
	LEFT JOIN oos_check_data d ON d.sheet_name = oos_check.sheet_name AND d.channel_code = oos_check.channel_code
		AND d.store_code = routing.store_code AND d.user_id = routing.user_id
		AND d.item_code = oos_check.item_code AND d.item_name = oos_check.item_name
		AND d.start_date = oos_check.start_date AND d.end_date = oos_check.end_date
;
CREATE VIEW psp_4_view AS SELECT psp_4.*,
	routing.user_id AS user_id,
	routing.store_code AS store_code,
	routing.start_date AS routing_start_date,
	routing.end_date AS routing_end_date,
	IFNULL(p.price, '') AS price,
	IFNULL(p.remark, '') AS remark,
	IFNULL(o.ods_price, '') AS ods_price,
	IFNULL(f.fds_price, '') AS fds_price
	FROM psp_4
	INNER JOIN routing ON routing.channel_code = psp_4.channel_code AND routing.visible = 1
	LEFT JOIN psp_4_price_data p ON p.sheet_name = psp_4.sheet_name AND p.channel_code = psp_4.channel_code
		AND p.store_code = routing.store_code AND p.user_id = routing.user_id
		AND p.item_code = psp_4.item_code AND p.item_name = psp_4.item_name
		AND p.start_date = psp_4.start_date AND p.end_date = psp_4.end_date
	LEFT JOIN psp_4_ods_data o ON o.sheet_name = psp_4.sheet_name AND o.channel_code = psp_4.channel_code
		AND o.store_code = routing.store_code AND o.user_id = routing.user_id
		AND o.item_code = psp_4.item_code AND o.item_name = psp_4.item_name
		AND o.start_date = psp_4.start_date AND o.end_date = psp_4.end_date
	LEFT JOIN psp_4_fds_data f ON f.sheet_name = psp_4.sheet_name AND f.channel_code = psp_4.channel_code
		AND f.store_code = routing.store_code AND f.user_id = routing.user_id
		AND f.item_code = psp_4.item_code AND f.item_name = psp_4.item_name
		AND f.start_date = psp_4.start_date AND f.end_date = psp_4.end_date
;
CREATE VIEW crp_view AS SELECT crp.*,
	routing.user_id AS user_id,
	routing.store_code AS store_code,
	routing.start_date AS routing_start_date,
	routing.end_date AS routing_end_date,
	IFNULL(d.price, '') AS price,
	IFNULL(d.input_remark, '') AS input_remark,
	IFNULL(d.file_path, '') AS file_path
	FROM crp
	INNER JOIN routing ON routing.channel_code = crp.channel_code AND routing.visible = 1
	LEFT JOIN crp_data d ON d.sheet_name = crp.sheet_name AND d.channel_code = crp.channel_code
		AND d.store_code = routing.store_code AND d.user_id = routing.user_id
		AND d.item_code = crp.item_code AND d.item_name = crp.item_name
		AND d.start_date = crp.start_date AND d.end_date = crp.end_date
;
CREATE VIEW osd_view AS SELECT osd.*,
	routing.user_id AS user_id,
	routing.store_code AS store_code,
	routing.start_date AS routing_start_date,
	routing.end_date AS routing_end_date,
	IFNULL(d.reason_code, '') AS reason_code,
	IFNULL(d.no_of_photo, 0) AS no_of_photo,
	IFNULL(d.file_path, '') AS file_path
	FROM osd
	INNER JOIN routing ON routing.channel_code = osd.channel_code AND routing.visible = 1
		AND INSTR(',' || REPLACE(osd.store_codes, ' ', '') || ',', ',' || routing.store_code || ',') > 0
	LEFT JOIN osd_data d ON d.sheet_name = osd.sheet_name AND d.channel_code = osd.channel_code
		AND d.store_code = routing.store_code AND d.user_id = routing.user_id
		AND d.brand_id = osd.brand_id AND d.task = osd.task AND d.reason_category = osd.reason_category
		AND d.start_date = osd.start_date AND d.end_date = osd.end_date
;
