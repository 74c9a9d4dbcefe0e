-- The stored procedures that the app calls, on the stand-in's tables (see 01_schema.sql).
-- Amounts: a ticket keeps "MXP" (pesos) or "USD", with importe_MN and importe_ME at the latest rate.
USE Transportistas;
DELIMITER $$

CREATE FUNCTION tipo_cambio_actual() RETURNS DECIMAL(10,4) READS SQL DATA
  RETURN (SELECT tipo_cambio FROM ERP_CIE.tipos_cambio ORDER BY fecha DESC LIMIT 1)$$

-- A seat of a trip is taken by a ticket that is not cancelled, or held under a token for 15 minutes.
CREATE FUNCTION asiento_ocupado(p_viaje INT, p_asiento VARCHAR(5)) RETURNS TINYINT(1) READS SQL DATA
  RETURN EXISTS (SELECT 1 FROM boletos WHERE viaje = p_viaje AND asiento = p_asiento AND estado_actual <> 'Cancelado')
      OR EXISTS (SELECT 1 FROM apartados_asiento WHERE viaje = p_viaje AND asiento = p_asiento
                 AND fecha > NOW() - INTERVAL 15 MINUTE)$$

CREATE PROCEDURE Valida_Usuario_App(IN p_login VARCHAR(50), IN p_contrasena VARCHAR(100))
BEGIN
  IF EXISTS (SELECT 1 FROM usuarios WHERE login = p_login AND contrasena = SHA2(p_contrasena, 256)) THEN
    SELECT 1 AS exito, usuario, sucursal, nombre,
           DATE_FORMAT(fecha_nacimiento, '%m-%d') = DATE_FORMAT(CURRENT_DATE, '%m-%d') AS cumpleanos, '' AS error
    FROM usuarios WHERE login = p_login;
  ELSE
    SELECT 0 AS exito, 0 AS usuario, 0 AS sucursal, '' AS nombre, 0 AS cumpleanos, 'Usuario o contraseña incorrectos.' AS error;
  END IF;
END$$

CREATE PROCEDURE Consulta_Ciudades()
  SELECT ciudad, nombre FROM ciudades ORDER BY nombre$$

CREATE PROCEDURE Consulta_Viajes_Hoy()
  SELECT v.viaje, c.nombre AS nombre_destino, v.operador AS nombre_operador,
         DATE_FORMAT(v.fecha_salida, '%d/%m/%Y %H:%i') AS cFecha_salida
  FROM viajes v JOIN rutas r ON r.ruta = v.ruta JOIN ciudades c ON c.ciudad = r.destino
  WHERE DATE(v.fecha_salida) = CURRENT_DATE ORDER BY v.fecha_salida$$

CREATE PROCEDURE Consulta_Viaje(IN p_viaje INT)
  SELECT c.nombre AS nombre_destino, v.operador AS nombre_operador, v.fecha_salida AS fecha_salida_programada
  FROM viajes v JOIN rutas r ON r.ruta = v.ruta JOIN ciudades c ON c.ciudad = r.destino
  WHERE v.viaje = p_viaje$$

CREATE PROCEDURE Consulta_Boletos_Viaje(IN p_viaje INT)
  SELECT b.pedido, b.boleto, CONCAT_WS(' ', b.nombres, NULLIF(b.apellidos, '')) AS nombre_pasajero,
         o.nombre AS nombre_origen, d.nombre AS nombre_destino, b.asiento, CAST(h.hora_salida AS CHAR) AS fecha_salida,
         b.tarifa, b.moneda, b.codigo_qr, b.estado_actual, b.importe_MN, b.importe_ME, b.pagado, b.pago_abordar, b.pago_desembarcar
  FROM boletos b JOIN horarios h ON h.horario = b.horario
       JOIN ciudades o ON o.ciudad = b.origen JOIN ciudades d ON d.ciudad = b.destino
  WHERE b.viaje = p_viaje ORDER BY b.asiento$$

CREATE PROCEDURE Busca_Viaje(IN p_origen INT, IN p_destino INT, IN p_sucursal INT, IN p_usuario INT, IN p_fecha DATE)
  SELECT h.horario, h.viaje, h.ruta, h.nombre_horario, CAST(h.hora_salida AS CHAR) AS hora_salida,
         CAST(h.hora_llegada AS CHAR) AS hora_llegada,
         DATE_FORMAT(DATE_SUB(h.hora_salida, INTERVAL h.dias_vencimiento DAY), '%d/%m/%Y') AS vencimiento_preventa,
         h.tarifa_normal_MN, h.tarifa_normal_ME, h.tarifa_menor_MN, h.tarifa_menor_ME, h.tarifa_preventa_MN, h.tarifa_preventa_ME,
         h.tarifa_redondo_normal_MN, h.tarifa_redondo_normal_ME, h.tarifa_redondo_menor_MN, h.tarifa_redondo_menor_ME,
         h.tarifa_redondo_preventa_MN, h.tarifa_redondo_preventa_ME,
         GREATEST(h.boletos_preventa - (SELECT COUNT(*) FROM boletos b WHERE b.horario = h.horario AND b.tarifa = 'Preventa'
                                        AND b.estado_actual <> 'Cancelado'), 0) AS cantidad_boletos,
         h.dias_vencimiento, h.aplica_preventa AND CURRENT_DATE <= DATE_SUB(DATE(h.hora_salida), INTERVAL h.dias_vencimiento DAY) AS aplica_preventa
  FROM horarios h JOIN rutas r ON r.ruta = h.ruta
  WHERE r.origen = p_origen AND r.destino = p_destino AND DATE(h.hora_salida) = p_fecha ORDER BY h.hora_salida$$

-- p_todos: with 0 only the prepaid trips still to be used. The name is joined as T-SQL's + joins
-- it, so a prepaid trip with no surnames has no nombre_pasajero.
CREATE PROCEDURE Consulta_Boletos_Redondos(IN p_nombre VARCHAR(200), IN p_todos TINYINT(1))
  SELECT p.prepago, p.origen, p.destino, CONCAT(p.nombres, ' ', p.apellidos) AS nombre_pasajero,
         o.nombre AS ciudad_origen, d.nombre AS ciudad_destino, DATE_FORMAT(p.vencimiento, '%d/%m/%Y') AS cFecha, p.estado_actual
  FROM prepagos p JOIN ciudades o ON o.ciudad = p.origen JOIN ciudades d ON d.ciudad = p.destino
  WHERE CONCAT_WS(' ', p.nombres, p.apellidos) LIKE CONCAT('%', p_nombre, '%')
    AND (p_todos OR (p.estado_actual = 'Vigente' AND p.vencimiento >= CURRENT_DATE))$$

CREATE PROCEDURE Consulta_Boleto_Redondo(IN p_prepago INT)
  SELECT nombres AS nombres_pasajero, apellidos AS apellidos_pasajero, correo AS correo_electronico,
         telefono AS telefono_celular, tarifa, moneda
  FROM prepagos WHERE prepago = p_prepago$$

-- Stores the payment records "forma|...|importe|importe|0|fechaÇ" of a payment.
CREATE PROCEDURE Guarda_Pagos(IN p_usuario INT, IN p_pedido INT, IN p_boleto INT, IN p_pagos TEXT)
BEGIN
  DECLARE v_registro TEXT;
  WHILE LENGTH(TRIM(p_pagos)) > 0 DO
    SET v_registro = SUBSTRING_INDEX(p_pagos, 'Ç', 1);
    SET p_pagos = IF(LOCATE('Ç', p_pagos) > 0, SUBSTRING(p_pagos, LOCATE('Ç', p_pagos) + 1), '');
    IF LENGTH(v_registro) > 0 THEN
      INSERT INTO pagos (pedido, boleto, usuario, forma_pago, importe, fecha)
      VALUES (p_pedido, p_boleto, p_usuario, SUBSTRING_INDEX(v_registro, '|', 1),
              CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(v_registro, '|', 10), '|', -1) AS DECIMAL(10,2)),
              CAST(SUBSTRING_INDEX(v_registro, '|', -1) AS DATE));
    END IF;
  END WHILE;
END$$

CREATE PROCEDURE Guarda_Boletos_Multiples_Fenix(IN p_usuario INT, IN p_viaje INT, IN p_origen INT, IN p_destino INT,
  IN p_prepago INT, IN p_cantidad INT, IN p_fecha DATE, IN p_moneda VARCHAR(5), IN p_precio DECIMAL(10,2), IN p_tipo_pago INT,
  IN p_nombre VARCHAR(300), IN p_correo VARCHAR(150), IN p_telefono VARCHAR(30), IN p_tipo VARCHAR(30), IN p_token VARCHAR(64),
  IN p_redondo TINYINT(1), IN p_pasajeros TEXT, IN p_canal VARCHAR(20), IN p_observaciones VARCHAR(500),
  IN p_referencia VARCHAR(100), IN p_descuento INT)
proc: BEGIN
  DECLARE v_horario, v_pedido, v_boleto INT;
  DECLARE v_asiento VARCHAR(5);
  DECLARE v_registro TEXT DEFAULT SUBSTRING_INDEX(p_pasajeros, 'Ç', 1);
  DECLARE v_tarifa VARCHAR(30) DEFAULT SUBSTRING_INDEX(SUBSTRING_INDEX(v_registro, '|', 2), '|', -1);
  DECLARE v_genero VARCHAR(30) DEFAULT SUBSTRING_INDEX(SUBSTRING_INDEX(v_registro, '|', 3), '|', -1);
  DECLARE v_tc DECIMAL(10,4) DEFAULT tipo_cambio_actual();
  DECLARE v_moneda VARCHAR(5) DEFAULT IF(p_moneda = 'MXN', 'MXP', p_moneda);
  DECLARE v_reservado TINYINT(1) DEFAULT p_tipo = 'Reservación';
  DECLARE v_vigencia DATE DEFAULT IF(p_redondo, DATE_ADD(p_fecha, INTERVAL 30 DAY), NULL);
  -- The app sends "Nombres Apellidos" as one name: the first word is kept as nombres, the rest as apellidos.
  DECLARE v_nombres VARCHAR(150) DEFAULT SUBSTRING_INDEX(TRIM(p_nombre), ' ', 1);
  DECLARE v_apellidos VARCHAR(150) DEFAULT TRIM(SUBSTRING(TRIM(p_nombre), CHAR_LENGTH(v_nombres) + 1));

  SELECT h.horario INTO v_horario FROM horarios h JOIN rutas r ON r.ruta = h.ruta
  WHERE h.viaje = p_viaje AND r.origen = p_origen AND r.destino = p_destino LIMIT 1;
  SELECT asiento INTO v_asiento FROM apartados_asiento WHERE token = p_token AND viaje = p_viaje;
  IF v_horario IS NULL THEN
    SELECT 0 AS exito, 0 AS boleto, 0 AS pedido, '' AS codigo_QR, '' AS asiento, '' AS vencimiento,
           'El viaje no cubre ese origen y destino.' AS error;
    LEAVE proc;
  END IF;
  IF v_asiento IS NULL THEN
    SELECT 0 AS exito, 0 AS boleto, 0 AS pedido, '' AS codigo_QR, '' AS asiento, '' AS vencimiento,
           'El asiento apartado ya no está disponible, seleccione otro.' AS error;
    LEAVE proc;
  END IF;
  IF p_prepago <> 0 THEN
    IF NOT EXISTS (SELECT 1 FROM prepagos WHERE prepago = p_prepago AND estado_actual = 'Vigente' AND vencimiento >= CURRENT_DATE) THEN
      SELECT 0 AS exito, 0 AS boleto, 0 AS pedido, '' AS codigo_QR, '' AS asiento, '' AS vencimiento,
             'El boleto redondo ya fue usado o venció.' AS error;
      LEAVE proc;
    END IF;
    SELECT tarifa INTO v_tarifa FROM prepagos WHERE prepago = p_prepago;
    UPDATE prepagos SET estado_actual = 'Usado' WHERE prepago = p_prepago;
  END IF;

  INSERT INTO pedidos (usuario, fecha_registro, canal, pagado) VALUES (p_usuario, NOW(), p_canal, p_prepago <> 0);
  SET v_pedido = LAST_INSERT_ID();
  INSERT INTO boletos (pedido, viaje, horario, origen, destino, nombres, apellidos, correo, celular, genero, tarifa, tipo_boleto, moneda,
    importe_MN, importe_ME, asiento, estado_actual, pagado, reservado, es_redondo, pago_abordar, vigencia, prepago,
    observaciones, fecha_registro)
  VALUES (v_pedido, p_viaje, v_horario, p_origen, p_destino, v_nombres, v_apellidos, p_correo, p_telefono, v_genero, v_tarifa, p_tipo, v_moneda,
    IF(v_moneda = 'MXP', p_precio, ROUND(p_precio * v_tc, 2)), IF(v_moneda = 'MXP', ROUND(p_precio / v_tc, 2), p_precio),
    v_asiento, 'Por Embarcar', p_prepago <> 0, v_reservado, p_redondo, v_reservado, v_vigencia, p_prepago, p_observaciones, NOW());
  SET v_boleto = LAST_INSERT_ID();
  UPDATE boletos SET codigo_qr = CONCAT(v_boleto, '-', UPPER(LEFT(SHA2(CONCAT(v_boleto, p_token), 256), 12))) WHERE boleto = v_boleto;
  DELETE FROM apartados_asiento WHERE token = p_token;
  IF p_redondo THEN
    INSERT INTO prepagos (boleto, origen, destino, nombres, apellidos, correo, telefono, tarifa, moneda, vencimiento)
    VALUES (v_boleto, p_destino, p_origen, v_nombres, v_apellidos, p_correo, p_telefono, v_tarifa, p_moneda, v_vigencia);
  END IF;

  SELECT 1 AS exito, boleto, pedido, codigo_qr AS codigo_QR, asiento,
         IFNULL(DATE_FORMAT(vigencia, '%d/%m/%Y'), '') AS vencimiento, '' AS error
  FROM boletos WHERE boleto = v_boleto;
END$$

CREATE PROCEDURE Guarda_Pago_Pedido(IN p_usuario INT, IN p_pedido INT, IN p_recibido DECIMAL(10,2), IN p_precio DECIMAL(10,2),
  IN p_pagos TEXT, IN p_referencia VARCHAR(100), IN p_liquidar TINYINT(1))
BEGIN
  IF NOT EXISTS (SELECT 1 FROM pedidos WHERE pedido = p_pedido) THEN
    SELECT 0 AS exito, CONCAT('No existe el pedido ', p_pedido, '.') AS error;
  ELSE
    CALL Guarda_Pagos(p_usuario, p_pedido, NULL, p_pagos);
    UPDATE pedidos SET pagado = 1, recibido = p_recibido WHERE pedido = p_pedido;
    UPDATE boletos SET pagado = 1 WHERE pedido = p_pedido AND estado_actual <> 'Cancelado';
    SELECT 1 AS exito, '' AS error;
  END IF;
END$$

CREATE PROCEDURE Guarda_Pago_Boleto(IN p_usuario INT, IN p_boleto INT, IN p_recibido DECIMAL(10,2), IN p_precio DECIMAL(10,2),
  IN p_pagos TEXT, IN p_liquidar TINYINT(1))
BEGIN
  DECLARE v_pedido INT;
  SELECT pedido INTO v_pedido FROM boletos WHERE boleto = p_boleto AND estado_actual <> 'Cancelado';
  IF v_pedido IS NULL THEN
    SELECT 0 AS exito, CONCAT('No existe el boleto ', p_boleto, ' o está cancelado.') AS error;
  ELSE
    CALL Guarda_Pagos(p_usuario, v_pedido, p_boleto, p_pagos);
    UPDATE boletos SET pagado = 1 WHERE boleto = p_boleto;
    SELECT 1 AS exito, '' AS error;
  END IF;
END$$

-- A folio (p_boleto <> 0) alone finds its ticket; otherwise the passenger's name, the origin and
-- destination patterns and the departure dates. p_todos: with 0 cancelled tickets are left out.
CREATE PROCEDURE Consulta_Boletos(IN p_nombre VARCHAR(200), IN p_origen VARCHAR(100), IN p_destino VARCHAR(100),
  IN p_inicio DATE, IN p_fin DATE, IN p_todos TINYINT(1), IN p_boleto INT)
  SELECT b.pedido, b.boleto, b.viaje, CONCAT_WS(' ', b.nombres, NULLIF(b.apellidos, '')) AS nombre_pasajero,
         o.nombre AS ciudad_origen, d.nombre AS ciudad_destino, b.asiento, CAST(h.hora_salida AS CHAR) AS fecha_salida,
         b.tarifa, b.moneda, b.importe_MN, b.importe_ME, b.codigo_qr AS codigo_QR,
         IFNULL(DATE_FORMAT(b.vigencia, '%d/%m/%Y'), '') AS vigencia,
         DATE_FORMAT(DATE_SUB(h.hora_salida, INTERVAL h.dias_vencimiento DAY), '%d/%m/%Y') AS vencimiento_preventa,
         b.es_redondo, b.reservado, b.pagado
  FROM boletos b JOIN horarios h ON h.horario = b.horario
       JOIN ciudades o ON o.ciudad = b.origen JOIN ciudades d ON d.ciudad = b.destino
  WHERE (p_todos OR b.estado_actual <> 'Cancelado')
    AND IF(p_boleto <> 0, b.boleto = p_boleto,
           CONCAT_WS(' ', b.nombres, b.apellidos) LIKE CONCAT('%', p_nombre, '%') AND o.nombre LIKE p_origen
           AND d.nombre LIKE p_destino AND DATE(h.hora_salida) BETWEEN p_inicio AND p_fin)
  ORDER BY h.hora_salida, b.boleto$$

CREATE PROCEDURE Consulta_Datos_Boleto(IN p_boleto INT)
BEGIN
  IF EXISTS (SELECT 1 FROM boletos WHERE boleto = p_boleto) THEN
    SELECT b.boleto, o.nombre AS origen, d.nombre AS destino, h.nombre_horario,
           DATE_FORMAT(b.fecha_registro, '%d/%m/%Y %H:%i') AS fecha_registro, b.estado_actual, b.viaje,
           DATE_FORMAT(h.hora_salida, '%d/%m/%Y %H:%i') AS cSalida, DATE_FORMAT(h.hora_llegada, '%d/%m/%Y %H:%i') AS cLlegada,
           b.tarifa, b.tipo_boleto, IF(b.moneda = 'MXP', 'MXN', b.moneda) AS moneda,
           CAST(IF(b.moneda = 'MXP', b.importe_MN, b.importe_ME) AS CHAR) AS importe, b.asiento,
           b.nombres AS nombre, b.apellidos, b.correo, b.celular, b.genero, b.pagado, b.reservado, b.observaciones
    FROM boletos b JOIN horarios h ON h.horario = b.horario
         JOIN ciudades o ON o.ciudad = b.origen JOIN ciudades d ON d.ciudad = b.destino
    WHERE b.boleto = p_boleto;
  ELSE
    SELECT 0 AS boleto;
  END IF;
END$$

CREATE PROCEDURE Consulta_Asiento_Token(IN p_token VARCHAR(64))
  SELECT asiento FROM apartados_asiento WHERE token = p_token$$

CREATE PROCEDURE Guarda_Cambios_Boleto_Fenix(IN p_usuario INT, IN p_boleto INT, IN p_nombres VARCHAR(150),
  IN p_apellidos VARCHAR(150), IN p_correo VARCHAR(150), IN p_celular VARCHAR(30), IN p_genero VARCHAR(30),
  IN p_asiento VARCHAR(5), IN p_observaciones VARCHAR(500), IN p_opcion INT)
proc: BEGIN
  DECLARE v_viaje INT;
  DECLARE v_asiento VARCHAR(5);
  DECLARE v_estado VARCHAR(30);
  SELECT viaje, asiento, estado_actual INTO v_viaje, v_asiento, v_estado FROM boletos WHERE boleto = p_boleto;
  IF v_viaje IS NULL OR v_estado = 'Cancelado' THEN
    SELECT 0 AS exito, 'El boleto no existe o está cancelado.' AS mensaje;
    LEAVE proc;
  END IF;
  IF p_asiento <> v_asiento THEN
    IF EXISTS (SELECT 1 FROM boletos WHERE viaje = v_viaje AND asiento = p_asiento AND estado_actual <> 'Cancelado') THEN
      SELECT 0 AS exito, CONCAT('El asiento ', p_asiento, ' ya está ocupado.') AS mensaje;
      LEAVE proc;
    END IF;
    DELETE FROM apartados_asiento WHERE viaje = v_viaje AND asiento = p_asiento;
  END IF;
  UPDATE boletos SET nombres = p_nombres, apellidos = p_apellidos, correo = p_correo, celular = p_celular,
         genero = p_genero, asiento = p_asiento, observaciones = p_observaciones
  WHERE boleto = p_boleto;
  SELECT 1 AS exito, 'Cambios guardados.' AS mensaje;
END$$

CREATE PROCEDURE Consulta_Asientos_Viaje(IN p_viaje INT)
  SELECT asiento, asiento_ocupado(p_viaje, asiento) AS ocupado FROM asientos ORDER BY asiento$$

CREATE PROCEDURE Aparta_Asiento(IN p_viaje INT, IN p_asiento VARCHAR(5), IN p_usuario INT)
BEGIN
  DECLARE v_token VARCHAR(64) DEFAULT SHA2(CONCAT(UUID(), p_viaje, p_asiento), 256);
  IF NOT EXISTS (SELECT 1 FROM viajes WHERE viaje = p_viaje) OR NOT EXISTS (SELECT 1 FROM asientos WHERE asiento = p_asiento) THEN
    SELECT 0 AS exito, '' AS token, 'El viaje o el asiento no existen.' AS mensaje;
  ELSEIF asiento_ocupado(p_viaje, p_asiento) THEN
    SELECT 0 AS exito, '' AS token, CONCAT('El asiento ', p_asiento, ' ya está ocupado, seleccione otro.') AS mensaje;
  ELSE
    INSERT INTO apartados_asiento VALUES (v_token, p_viaje, p_asiento, p_usuario, NOW());
    SELECT 1 AS exito, v_token AS token, '' AS mensaje;
  END IF;
END$$

-- The boarding steps; a payment taken at this step (p_pagado on an unpaid ticket) is recorded too.
CREATE PROCEDURE Actualiza_Estado_Boleto(IN p_usuario INT, IN p_boleto INT, IN p_estado VARCHAR(30), IN p_pagado TINYINT(1))
BEGIN
  DECLARE v_estado VARCHAR(30);
  DECLARE v_pagado TINYINT(1);
  SELECT estado_actual, pagado INTO v_estado, v_pagado FROM boletos WHERE boleto = p_boleto;
  IF NOT ((v_estado = 'Por Embarcar' AND p_estado = 'Embarcado') OR (v_estado = 'Embarcado' AND p_estado = 'Desembarcado')) THEN
    SELECT 0 AS exito, CONCAT('El boleto ', p_boleto, ' no puede pasar de "', IFNULL(v_estado, ''), '" a "', p_estado, '".') AS mensaje;
  ELSE
    IF p_pagado AND NOT v_pagado THEN
      INSERT INTO pagos (pedido, boleto, usuario, forma_pago, importe, fecha)
      SELECT pedido, boleto, p_usuario, IF(moneda = 'MXP', 'Efectivo MXP', 'Efectivo USCY'),
             IF(moneda = 'MXP', importe_MN, importe_ME), CURRENT_DATE FROM boletos WHERE boleto = p_boleto;
    END IF;
    UPDATE boletos SET estado_actual = p_estado, pagado = pagado OR p_pagado WHERE boleto = p_boleto;
    SELECT 1 AS exito, '' AS mensaje;
  END IF;
END$$

DELIMITER ;

USE ERP_CIE;
CREATE PROCEDURE Trae_Tipo_Cambio_App()
  SELECT tipo_cambio FROM tipos_cambio ORDER BY fecha DESC LIMIT 1;
