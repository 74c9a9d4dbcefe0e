-- Stand-in for the company's SQL Server (MariaDB, see stubs/db.sh): the databases Transportistas
-- and ERP_CIE, their tables and a small seed with dates relative to the current day.
DROP DATABASE IF EXISTS Transportistas;
DROP DATABASE IF EXISTS ERP_CIE;
CREATE DATABASE Transportistas CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci;
CREATE DATABASE ERP_CIE CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci;

CREATE TABLE ERP_CIE.tipos_cambio (
  fecha DATE PRIMARY KEY,
  tipo_cambio DECIMAL(10,4) NOT NULL
);

USE Transportistas;

CREATE TABLE ciudades (ciudad INT PRIMARY KEY, nombre VARCHAR(100) NOT NULL);
CREATE TABLE rutas (ruta INT PRIMARY KEY, origen INT NOT NULL, destino INT NOT NULL);
CREATE TABLE usuarios (
  usuario INT PRIMARY KEY, login VARCHAR(50) NOT NULL UNIQUE, contrasena CHAR(64) NOT NULL,
  nombre VARCHAR(150) NOT NULL, sucursal INT NOT NULL, fecha_nacimiento DATE NOT NULL
);
CREATE TABLE viajes (
  viaje INT PRIMARY KEY, ruta INT NOT NULL, operador VARCHAR(150) NOT NULL, fecha_salida DATETIME NOT NULL
);
CREATE TABLE horarios (
  horario INT PRIMARY KEY, viaje INT NOT NULL, ruta INT NOT NULL, nombre_horario VARCHAR(100) NOT NULL,
  hora_salida DATETIME NOT NULL, hora_llegada DATETIME NOT NULL,
  tarifa_normal_MN DECIMAL(10,2), tarifa_normal_ME DECIMAL(10,2),
  tarifa_menor_MN DECIMAL(10,2), tarifa_menor_ME DECIMAL(10,2),
  tarifa_preventa_MN DECIMAL(10,2), tarifa_preventa_ME DECIMAL(10,2),
  tarifa_redondo_normal_MN DECIMAL(10,2), tarifa_redondo_normal_ME DECIMAL(10,2),
  tarifa_redondo_menor_MN DECIMAL(10,2), tarifa_redondo_menor_ME DECIMAL(10,2),
  tarifa_redondo_preventa_MN DECIMAL(10,2), tarifa_redondo_preventa_ME DECIMAL(10,2),
  boletos_preventa INT NOT NULL, dias_vencimiento INT NOT NULL, aplica_preventa TINYINT(1) NOT NULL
);
-- The seats of the line's bus; a trip's seat is taken by a live ticket or held under a token.
CREATE TABLE asientos (asiento VARCHAR(5) PRIMARY KEY);
CREATE TABLE apartados_asiento (
  token VARCHAR(64) PRIMARY KEY, viaje INT NOT NULL, asiento VARCHAR(5) NOT NULL, usuario INT NOT NULL,
  fecha DATETIME NOT NULL
);
CREATE TABLE pedidos (
  pedido INT AUTO_INCREMENT PRIMARY KEY, usuario INT NOT NULL, fecha_registro DATETIME NOT NULL,
  canal VARCHAR(20) NOT NULL, pagado TINYINT(1) NOT NULL DEFAULT 0, recibido DECIMAL(10,2) NULL
) AUTO_INCREMENT = 5001;
CREATE TABLE boletos (
  boleto INT AUTO_INCREMENT PRIMARY KEY, pedido INT NOT NULL, viaje INT NOT NULL, horario INT NOT NULL,
  origen INT NOT NULL, destino INT NOT NULL,
  nombres VARCHAR(150) NOT NULL, apellidos VARCHAR(150) NOT NULL DEFAULT '',
  correo VARCHAR(150) NULL DEFAULT '', celular VARCHAR(30) NULL DEFAULT '', genero VARCHAR(30) NOT NULL DEFAULT '',
  tarifa VARCHAR(30) NOT NULL, tipo_boleto VARCHAR(30) NOT NULL, moneda VARCHAR(5) NOT NULL,
  importe_MN DECIMAL(10,2) NOT NULL, importe_ME DECIMAL(10,2) NOT NULL,
  asiento VARCHAR(5) NOT NULL, codigo_qr VARCHAR(100) NOT NULL DEFAULT '',
  estado_actual VARCHAR(30) NOT NULL DEFAULT 'Por Embarcar',
  pagado TINYINT(1) NOT NULL DEFAULT 0, reservado TINYINT(1) NOT NULL DEFAULT 0, es_redondo TINYINT(1) NOT NULL DEFAULT 0,
  pago_abordar TINYINT(1) NOT NULL DEFAULT 0, pago_desembarcar TINYINT(1) NOT NULL DEFAULT 0,
  vigencia DATE NULL, prepago INT NOT NULL DEFAULT 0, observaciones VARCHAR(500) NOT NULL DEFAULT '',
  fecha_registro DATETIME NOT NULL
) AUTO_INCREMENT = 1001;
-- The return legs of round trips, used up by the sale that travels on them.
CREATE TABLE prepagos (
  prepago INT AUTO_INCREMENT PRIMARY KEY, boleto INT NOT NULL, origen INT NOT NULL, destino INT NOT NULL,
  nombres VARCHAR(150) NOT NULL, apellidos VARCHAR(150) NULL, correo VARCHAR(150) NOT NULL,
  telefono VARCHAR(30) NOT NULL, tarifa VARCHAR(30) NOT NULL, moneda VARCHAR(5) NOT NULL,
  vencimiento DATE NOT NULL, estado_actual VARCHAR(30) NOT NULL DEFAULT 'Vigente'
) AUTO_INCREMENT = 501;
CREATE TABLE pagos (
  pago INT AUTO_INCREMENT PRIMARY KEY, pedido INT NOT NULL, boleto INT NULL, usuario INT NOT NULL,
  forma_pago VARCHAR(50) NOT NULL, importe DECIMAL(10,2) NOT NULL, fecha DATE NOT NULL
);
