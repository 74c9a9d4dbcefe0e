-- Seed of the SQL Server stand-in: a few cities, routes, trips for today and the next days, a bus's
-- seats, the app's users, exchange rates, a few sold tickets (1003 with no email or phone) and two
-- prepaid round trips (502 with no surnames).
USE Transportistas;
SET @hoy = CURRENT_DATE;

INSERT INTO ciudades VALUES (1, 'Chihuahua'), (2, 'Ciudad Juárez'), (3, 'Delicias');
INSERT INTO rutas VALUES (1, 1, 2), (2, 2, 1), (3, 1, 3);
-- admin's birthday is never today; cumple's always is (28 years keep a 29 February).
INSERT INTO usuarios VALUES
  (1, 'admin', SHA2('fenix2026', 256), 'Administrador Fenix', 1, DATE_SUB(DATE_ADD(@hoy, INTERVAL 100 DAY), INTERVAL 40 YEAR)),
  (2, 'cumple', SHA2('fenix2026', 256), 'Rosa Cumpleañera', 2, DATE_SUB(@hoy, INTERVAL 28 YEAR));
INSERT INTO viajes VALUES
  (101, 1, 'Juan Pérez', TIMESTAMP(@hoy, '08:00:00')),
  (102, 2, 'Pedro Gómez', TIMESTAMP(@hoy, '15:00:00')),
  (103, 1, 'Juan Pérez', TIMESTAMP(DATE_ADD(@hoy, INTERVAL 1 DAY), '08:00:00')),
  (104, 3, 'Luis Ortega', TIMESTAMP(DATE_ADD(@hoy, INTERVAL 1 DAY), '10:00:00')),
  (105, 1, 'Pedro Gómez', TIMESTAMP(DATE_ADD(@hoy, INTERVAL 5 DAY), '08:00:00')),
  (106, 2, 'Juan Pérez', TIMESTAMP(DATE_ADD(@hoy, INTERVAL 2 DAY), '15:00:00'));
INSERT INTO horarios
SELECT v.viaje * 10 + 1, v.viaje, v.ruta, CONCAT(IF(HOUR(v.fecha_salida) < 12, 'Matutino ', 'Vespertino '), DATE_FORMAT(v.fecha_salida, '%H:%i')),
       v.fecha_salida, DATE_ADD(v.fecha_salida, INTERVAL IF(v.ruta = 3, 1, 5) HOUR),
       850, 50, 425, 25, 700, 41, 1500, 88, 750, 44, 1300, 76,
       IF(v.viaje = 105, 10, 0), IF(v.viaje = 105, 3, 0), v.viaje = 105
FROM viajes v;
INSERT INTO asientos VALUES ('01'), ('02'), ('03'), ('04'), ('05'), ('06'), ('07'), ('08'), ('09'), ('10'),
  ('11'), ('12'), ('13'), ('14'), ('15'), ('16'), ('17'), ('18'), ('19'), ('20');

INSERT INTO ERP_CIE.tipos_cambio VALUES (DATE_SUB(@hoy, INTERVAL 1 DAY), 17.0000), (@hoy, 17.5000);

INSERT INTO pedidos (pedido, usuario, fecha_registro, canal, pagado) VALUES
  (5001, 1, NOW(), 'App', 1), (5002, 1, NOW(), 'App', 0), (5003, 1, NOW(), 'App', 0), (5004, 1, NOW(), 'App', 1);
INSERT INTO boletos (boleto, pedido, viaje, horario, origen, destino, nombres, apellidos, correo, celular, genero, tarifa,
  tipo_boleto, moneda, importe_MN, importe_ME, asiento, codigo_qr, estado_actual, pagado, reservado, es_redondo,
  pago_abordar, pago_desembarcar, vigencia, observaciones, fecha_registro) VALUES
  (1001, 5001, 101, 1011, 1, 2, 'María', 'López', 'maria@correo.example', '6141112233', 'Mujer', 'Adulto', 'Venta', 'MXP',
   850, 48.57, '01', '1001-QRMARIA', 'Por Embarcar', 1, 0, 1, 0, 0, DATE_ADD(@hoy, INTERVAL 30 DAY), '', NOW()),
  (1002, 5002, 101, 1011, 1, 2, 'José', 'Ramírez', '', '6142223344', 'Hombre', 'Adulto', 'Reservación', 'USD',
   875, 50, '02', '1002-QRJOSE', 'Por Embarcar', 0, 1, 0, 1, 0, NULL, 'Paga al abordar', NOW()),
  (1003, 5003, 101, 1011, 1, 2, 'Ana', 'Torres', NULL, NULL, 'Mujer', 'Menor', 'Reservación', 'MXP',
   425, 24.29, '03', '1003-QRANA', 'Embarcado', 0, 1, 0, 0, 1, NULL, '', NOW()),
  (1004, 5004, 101, 1011, 1, 2, 'Carlos', 'Núñez', '', '', 'Hombre', 'Adulto', 'Venta', 'MXP',
   850, 48.57, '04', '1004-QRCARLOS', 'Cancelado', 1, 0, 0, 0, 0, NULL, '', NOW()),
  (1005, 5004, 101, 1011, 1, 2, 'Elena', 'Ruiz', '', '', 'Mujer', 'Adulto', 'Venta', 'MXP',
   850, 48.57, '05', '1005-QRELENA', 'Embarcado', 1, 0, 0, 0, 0, NULL, '', NOW());
INSERT INTO prepagos (prepago, boleto, origen, destino, nombres, apellidos, correo, telefono, tarifa, moneda, vencimiento) VALUES
  (501, 1001, 2, 1, 'María', 'López', 'maria@correo.example', '6141112233', 'Adulto', 'MXN', DATE_ADD(@hoy, INTERVAL 30 DAY)),
  (502, 1005, 2, 1, 'Elena', NULL, '', '', 'Adulto', 'MXN', DATE_ADD(@hoy, INTERVAL 30 DAY));
