/*
 * Holds one trip as Realm stores it: its number, its destination and operator names, and its
 * departure date as text. The class has no setters, so the four-argument constructor is where code
 * builds a filled trip, and the getters read it back.
 */
package com.zallalio.fenixtexadmin.models;

import io.realm.RealmObject;

/**
 * One of today's trips, as Consulta_Viajes_Hoy returns it.
 */
public class Travel extends RealmObject {

    private int viaje;
    private String nombre_destino;
    private String nombre_operador;
    private String fecha_salida;

    /**
     * Realm builds stored objects through this constructor.
     */
    public Travel(){}

    public Travel(int viaje, String nombre_destino, String nombre_operador, String fecha_salida){
        this.viaje = viaje;
        this.nombre_destino = nombre_destino;
        this.nombre_operador = nombre_operador;
        this.fecha_salida = fecha_salida;
    }

    public int getViaje() {
        return viaje;
    }

    public String getNombre_destino() {
        return nombre_destino;
    }

    public String getNombre_operador() {
        return nombre_operador;
    }

    public String getFecha_salida() {
        return fecha_salida;
    }
}
