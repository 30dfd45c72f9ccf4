-- Tables of the profiles database, as used by ink.db (DBConnect, FileToDB, DBToFile).
-- Loaded by db/setup.sh; rerunning it keeps the rows already stored.

CREATE TABLE IF NOT EXISTS users (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(64) NOT NULL UNIQUE,
	password VARCHAR(64) NOT NULL
);

CREATE TABLE IF NOT EXISTS catalogs (
	catalog_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(255),
	user INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS symbols (
	Symbol_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	Unicode VARCHAR(255),
	Label VARCHAR(255),
	`Char` VARCHAR(255),
	Font VARCHAR(255),
	Size INT,
	Latex VARCHAR(255),
	Catalog_id INT,
	user INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS chars (
	Char_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	Dimension INT,
	N_strokes INT,
	user INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS variants (
	Char_id INT,
	Symbol_id INT,
	Name VARCHAR(255),
	user INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS strokes (
	Char_id INT,
	Stroke_number INT,
	Coefs_x VARCHAR(255),
	Coefs_y VARCHAR(255),
	wx0y0 VARCHAR(255),
	user INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS variantchars (
	Coef_id_variant INT,
	Coef_id_sample INT
);

CREATE TABLE IF NOT EXISTS user_sys_catalogs (
	catalog_id INT,
	user INT
);

CREATE TABLE IF NOT EXISTS user_sys_variants (
	variant_id INT,
	user INT
);

CREATE TABLE IF NOT EXISTS user_sys_samples (
	user INT
);

CREATE TABLE IF NOT EXISTS user_sys_symbols (
	user INT
);

-- the forms user of the tests and the README
INSERT IGNORE INTO users (name, password) VALUES ('test', 'test');
