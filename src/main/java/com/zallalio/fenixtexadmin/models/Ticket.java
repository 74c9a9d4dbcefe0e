/*
 * Keeps one ticket in the local Realm store, with its trip, passenger, route, seat, departure,
 * fare, price text, QR text, validity, presale text and three flags. Values come only from the
 * sixteen-argument constructor, which takes them in field order, and are read through getters;
 * there are no setters.
 */
package com.zallalio.fenixtexadmin.models;

import io.realm.RealmObject;

/**
 * A sold or reserved ticket kept for showing and printing. precio is the amount with its currency,
 * as "350.0 MXN".
 */
public class Ticket extends RealmObject {

    private int pedido;
    private int folio;
    private int viaje;
    private String nombre_pasajero;
    private String origen;
    private String destino;
    private String asiento;
    private String fecha_salida;
    private String tarifa;
    /**
     * The amount and currency share one string, so precio is text, not a number.
     */
    private String precio;
    private String qr;
    private String vigencia;
    private String vencimiento_preventa;
    private boolean es_redondo;
    /**
     * reservado and pagado are separate flags, each taken from its own argument; nothing here ties
     * one to the other.
     */
    private boolean reservado;
    private boolean pagado;

    /**
     * Realm builds stored objects through this constructor.
     */
    public Ticket(){}

    /**
     * Every argument is stored as given, with no checks, so a null string stays null.
     */
    public Ticket(int pedido, int folio, int viaje, String nombre_pasajero, String origen, String destino, String asiento, String fecha_salida, String tarifa, String precio, String qr, String vigencia, String vencimiento_preventa, boolean es_redondo, boolean reservado, boolean pagado){
        this.pedido = pedido;
        this.folio = folio;
        this.viaje = viaje;
        this.nombre_pasajero = nombre_pasajero;
        this.origen = origen;
        this.destino = destino;
        this.asiento = asiento;
        this.fecha_salida = fecha_salida;
        this.tarifa = tarifa;
        this.precio = precio;
        this.qr = qr;
        this.vigencia = vigencia;
        this.vencimiento_preventa = vencimiento_preventa;
        this.es_redondo = es_redondo;
        this.reservado = reservado;
        this.pagado = pagado;
    }

    public int getFolio() {
        return folio;
    }

    public int getViaje() {
        return viaje;
    }

    public String getNombre_pasajero() {
        return nombre_pasajero;
    }

    public String getOrigen() {
        return origen;
    }

    public String getDestino() {
        return destino;
    }

    public String getAsiento() {
        return asiento;
    }

    public String getFecha_salida() {
        return fecha_salida;
    }

    public String getTarifa() {
        return tarifa;
    }

    public String getPrecio() {
        return precio;
    }

    public String getQr() {
        return qr;
    }

    public String getVigencia() {
        return vigencia;
    }

    public String getVencimiento_preventa() {
        return vencimiento_preventa;
    }

    public boolean isEs_redondo() {
        return es_redondo;
    }

    public boolean isReservado() {
        return reservado;
    }

    public boolean isPagado() {
        return pagado;
    }
}
