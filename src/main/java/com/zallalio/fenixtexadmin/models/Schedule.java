/*
 * Keeps one schedule row in the local Realm store: its ids, times, presale text, twelve fares and
 * counts. Values are set only by the full constructor, which assigns each parameter to the field
 * of the same name, and are read back through getters; there are no setters. SelectSeatActivity
 * looks a schedule up by horario and takes its viaje as the trip whose seats it shows.
 */
package com.zallalio.fenixtexadmin.models;

import io.realm.RealmObject;

/**
 * A schedule of a trip from the chosen origin to the chosen destination, with its fares in pesos (_MN)
 * and dollars (_ME), as Busca_Viaje returns it.
 */
public class Schedule extends RealmObject {

    /**
     * No primary key is declared, so nothing stops two stored schedules from sharing a horario;
     * findFirst then returns one of them.
     */
    private int horario;
    /**
     * SelectSeatActivity uses this as the trip for the seat query; when no schedule is found, it
     * uses trip 0 instead.
     */
    private int viaje;
    private int ruta;
    private String nombre_horario;
    /**
     * Times and the presale expiry are kept as text, as received; nothing here parses them.
     */
    private String hora_salida;
    private String hora_llegada;
    private String vencimiento_preventa;
    private double tarifa_normal_MN;
    private double tarifa_normal_ME;
    private double tarifa_menor_MN;
    private double tarifa_menor_ME;
    private double tarifa_preventa_MN;
    private double tarifa_preventa_ME;
    private double tarifa_redondo_normal_MN;
    private double tarifa_redondo_normal_ME;
    private double tarifa_redondo_menor_MN;
    private double tarifa_redondo_menor_ME;
    private double tarifa_redondo_preventa_MN;
    private double tarifa_redondo_preventa_ME;
    private int cantidad_boletos;
    private int dias_vencimiento;
    private boolean aplica_preventa;

    /**
     * Realm builds stored objects through this constructor.
     */
    public Schedule(){}

    /**
     * The round-trip child fares come _ME before _MN, as the schedule search passes them.
     */
    public Schedule(int horario, int viaje, int ruta, String nombre_horario, String hora_salida, String hora_llegada, String vencimiento_preventa, double tarifa_normal_MN, double tarifa_normal_ME, double tarifa_menor_MN, double tarifa_menor_ME, double tarifa_preventa_MN, double tarifa_preventa_ME, double tarifa_redondo_normal_MN, double tarifa_redondo_normal_ME, double tarifa_redondo_menor_ME, double tarifa_redondo_menor_MN, double tarifa_redondo_preventa_MN, double tarifa_redondo_preventa_ME, int cantidad_boletos, int dias_vencimiento, boolean aplica_preventa){
        // Every argument is stored as given, with no check or conversion, so nulls and negative
        // fares are kept.
        this.horario = horario;
        this.viaje = viaje;
        this.ruta = ruta;
        this.nombre_horario = nombre_horario;
        this.hora_salida = hora_salida;
        this.hora_llegada = hora_llegada;
        this.vencimiento_preventa = vencimiento_preventa;
        this.tarifa_normal_MN = tarifa_normal_MN;
        this.tarifa_normal_ME = tarifa_normal_ME;
        this.tarifa_menor_MN = tarifa_menor_MN;
        this.tarifa_menor_ME = tarifa_menor_ME;
        this.tarifa_preventa_MN = tarifa_preventa_MN;
        this.tarifa_preventa_ME = tarifa_preventa_ME;
        this.tarifa_redondo_normal_MN = tarifa_redondo_normal_MN;
        this.tarifa_redondo_normal_ME = tarifa_redondo_normal_ME;
        // Fields are assigned by name, so the swapped order of these two parameters does not swap
        // the stored values; callers must still pass _ME first.
        this.tarifa_redondo_menor_ME = tarifa_redondo_menor_ME;
        this.tarifa_redondo_menor_MN = tarifa_redondo_menor_MN;
        this.tarifa_redondo_preventa_MN = tarifa_redondo_preventa_MN;
        this.tarifa_redondo_preventa_ME = tarifa_redondo_preventa_ME;
        this.cantidad_boletos = cantidad_boletos;
        this.dias_vencimiento = dias_vencimiento;
        this.aplica_preventa = aplica_preventa;
    }

    public int getHorario() {
        return horario;
    }

    public int getViaje() {
        return viaje;
    }

    public int getRuta() {
        return ruta;
    }

    public String getNombre_horario() {
        return nombre_horario;
    }

    public String getHora_salida() {
        return hora_salida;
    }

    public String getHora_llegada() {
        return hora_llegada;
    }

    public String getVencimiento_preventa() {
        return vencimiento_preventa;
    }

    public double getTarifa_normal_MN() {
        return tarifa_normal_MN;
    }

    public double getTarifa_normal_ME() {
        return tarifa_normal_ME;
    }

    public double getTarifa_menor_MN() {
        return tarifa_menor_MN;
    }

    public double getTarifa_menor_ME() {
        return tarifa_menor_ME;
    }

    public double getTarifa_preventa_MN() {
        return tarifa_preventa_MN;
    }

    public double getTarifa_preventa_ME() {
        return tarifa_preventa_ME;
    }

    public double getTarifa_redondo_normal_MN() {
        return tarifa_redondo_normal_MN;
    }

    public double getTarifa_redondo_normal_ME() {
        return tarifa_redondo_normal_ME;
    }

    /**
     * This value is the constructor's seventeenth argument, which comes after the _ME one.
     */
    public double getTarifa_redondo_menor_MN() {
        return tarifa_redondo_menor_MN;
    }

    /**
     * This value is the constructor's sixteenth argument.
     */
    public double getTarifa_redondo_menor_ME() {
        return tarifa_redondo_menor_ME;
    }

    public double getTarifa_redondo_preventa_MN() {
        return tarifa_redondo_preventa_MN;
    }

    public double getTarifa_redondo_preventa_ME() {
        return tarifa_redondo_preventa_ME;
    }

    public int getCantidad_boletos() {
        return cantidad_boletos;
    }

    public int getDias_vencimiento() {
        return dias_vencimiento;
    }

    public boolean isAplica_preventa() {
        return aplica_preventa;
    }
}
