/*
 * Realm-persisted record of eight fields: three ints (prepago, origen and destino) and five
 * Strings, each behind a plain getter and setter. origen and destino sit beside nombre_origen and
 * nombre_destino, but the class never derives one from the other, so any agreement between them
 * depends on the values passed in. fecha_vencimiento is held as text and is never parsed or
 * compared here.
 */
package com.zallalio.fenixtexadmin.models;

import io.realm.RealmObject;

public class Prepaid extends RealmObject {

    private int prepago;
    private int origen, destino;
    private String nombre_pasajero, nombre_origen, nombre_destino, fecha_vencimiento, estado_actual;

    /**
     * Realm needs this public no-argument constructor, and the fields start at 0 or null.
     */
    public Prepaid(){}

    /**
     * Arguments are positional: prepago, origen, destino, then the five Strings. For example,
     * Prepaid(5, 1, 2, ...) stores prepago 5, origen 1 and destino 2, and swapping the int
     * arguments would still compile.
     */
    public Prepaid(int prepago, int origen, int destino, String nombre_pasajero, String nombre_origen, String nombre_destino, String fecha_vencimiento, String estado_actual){
        this.prepago=prepago;
        this.origen=origen;
        this.destino=destino;
        this.nombre_pasajero=nombre_pasajero;
        this.nombre_origen=nombre_origen;
        this.nombre_destino=nombre_destino;
        this.fecha_vencimiento=fecha_vencimiento;
        this.estado_actual = estado_actual;
    }

    public String getNombre_origen() {
        return nombre_origen;
    }

    public void setNombre_origen(String nombre_origen) {
        this.nombre_origen = nombre_origen;
    }

    public String getNombre_destino() {
        return nombre_destino;
    }

    public void setNombre_destino(String nombre_destino) {
        this.nombre_destino = nombre_destino;
    }

    public int getPrepago() {
        return prepago;
    }

    public void setPrepago(int prepago) {
        this.prepago = prepago;
    }

    public int getOrigen() {
        return origen;
    }

    public void setOrigen(int origen) {
        this.origen = origen;
    }

    public int getDestino() {
        return destino;
    }

    public void setDestino(int destino) {
        this.destino = destino;
    }

    public String getNombre_pasajero() {
        return nombre_pasajero;
    }

    public void setNombre_pasajero(String nombre_pasajero) {
        this.nombre_pasajero = nombre_pasajero;
    }

    public String getFecha_vencimiento() {
        return fecha_vencimiento;
    }

    public void setFecha_vencimiento(String fecha_vencimiento) {
        this.fecha_vencimiento = fecha_vencimiento;
    }

    public String getEstado_actual() {
        return estado_actual;
    }

    public void setEstado_actual(String estado_actual) {
        this.estado_actual = estado_actual;
    }
}
