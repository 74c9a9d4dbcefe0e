/* Stand-in (see Printooth.java): the printer paired through setPrinter. */
package com.mazenrashed.printooth.data;

public class PairedPrinter {

    private final String name;
    private final String address;

    public PairedPrinter(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
