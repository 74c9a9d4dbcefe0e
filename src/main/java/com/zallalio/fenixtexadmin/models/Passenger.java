/*
 * Realm-persisted record of seventeen fields: three ints, two doubles, three booleans and nine
 * Strings, each read and written through a plain getter or setter. Nothing here checks or relates
 * the values, so pagado, pago_abordar and pago_desembarcar may hold any combination, fecha_salida
 * stays unparsed text, and importe_MN and importe_ME are not tied to moneda.
 */
package com.zallalio.fenixtexadmin.models;

import io.realm.RealmObject;

/**
 * Realm persists the private fields declared below, and outside code reaches them only through the
 * getters and setters.
 */
public class Passenger extends RealmObject {

    private int pedido;
    private double importe_MN;
    private double importe_ME;
    private boolean pago_abordar;
    private boolean pago_desembarcar;
    private boolean pagado;
    private String estado_actual;
    private int viaje, boleto;
    private String nombre_pasajero, origen, destino, asiento, fecha_salida, tarifa, moneda, qr;

    /**
     * Realm instantiates the class through this public no-argument constructor, which leaves every
     * field at its Java default of 0, 0.0, false or null.
     */
    public Passenger(){}

    /**
     * Arguments are positional and grouped by type, in an order that differs from the field
     * declarations, with viaje before pedido. Because viaje, pedido and boleto are all ints, and
     * the nine Strings share one type, swapping two arguments of the same type still compiles and
     * stores values in the wrong fields. For example, Passenger(7, 120, 3, ...) sets viaje 7,
     * pedido 120 and boleto 3.
     */
    public Passenger(int viaje, int pedido, int boleto, String nombre_pasajero, String origen, String destino,
                     String asiento, String fecha_salida, String tarifa, String moneda, String qr, String estado_actual,
                     double importe_MN, double importe_ME, boolean pagado, boolean pago_abordar, boolean pago_desembarcar){
        this.pedido=pedido;
        this.viaje=viaje;
        this.boleto=boleto;
        this.nombre_pasajero=nombre_pasajero;
        this.origen=origen;
        this.destino=destino;
        this.asiento=asiento;
        this.fecha_salida=fecha_salida;
        this.tarifa=tarifa;
        this.moneda=moneda;
        this.qr=qr;
        this.estado_actual=estado_actual;
        this.importe_MN=importe_MN;
        this.importe_ME=importe_ME;
        this.pagado=pagado;
        this.pago_abordar=pago_abordar;
        this.pago_desembarcar=pago_desembarcar;
    }

    public int getPedido() {
        return pedido;
    }

    public void setPedido(int pedido) {
        this.pedido = pedido;
    }

    public double getImporte_MN() {
        return importe_MN;
    }

    public void setImporte_MN(double importe_MN) {
        this.importe_MN = importe_MN;
    }

    public double getImporte_ME() {
        return importe_ME;
    }

    public void setImporte_ME(double importe_ME) {
        this.importe_ME = importe_ME;
    }

    /**
     * Boolean getters use the is prefix, following the JavaBean convention for boolean properties.
     */
    public boolean isPago_abordar() {
        return pago_abordar;
    }

    public void setPago_abordar(boolean pago_abordar) {
        this.pago_abordar = pago_abordar;
    }

    public boolean isPago_desembarcar() {
        return pago_desembarcar;
    }

    public void setPago_desembarcar(boolean pago_desembarcar) {
        this.pago_desembarcar = pago_desembarcar;
    }

    public boolean isPagado() {
        return pagado;
    }

    public void setPagado(boolean pagado) {
        this.pagado = pagado;
    }

    public String getEstado_actual() {
        return estado_actual;
    }

    public void setEstado_actual(String estado_actual) {
        this.estado_actual = estado_actual;
    }

    public int getViaje() {
        return viaje;
    }

    public void setViaje(int viaje) {
        this.viaje = viaje;
    }

    public int getBoleto() {
        return boleto;
    }

    public void setBoleto(int boleto) {
        this.boleto = boleto;
    }

    public String getNombre_pasajero() {
        return nombre_pasajero;
    }

    public void setNombre_pasajero(String nombre_pasajero) {
        this.nombre_pasajero = nombre_pasajero;
    }

    public String getOrigen() {
        return origen;
    }

    public void setOrigen(String origen) {
        this.origen = origen;
    }

    public String getDestino() {
        return destino;
    }

    public void setDestino(String destino) {
        this.destino = destino;
    }

    public String getAsiento() {
        return asiento;
    }

    public void setAsiento(String asiento) {
        this.asiento = asiento;
    }

    public String getFecha_salida() {
        return fecha_salida;
    }

    public void setFecha_salida(String fecha_salida) {
        this.fecha_salida = fecha_salida;
    }

    public String getTarifa() {
        return tarifa;
    }

    public void setTarifa(String tarifa) {
        this.tarifa = tarifa;
    }

    public String getMoneda() {
        return moneda;
    }

    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    /**
     * qr is kept as whatever String is given, and the class neither generates nor decodes it.
     */
    public String getQr() {
        return qr;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }
}
