/* Stand-in (see Printooth.java): the ESC/POS settings a printable can ask for. */
package com.mazenrashed.printooth.data.printer;

public class DefaultPrinter {

    public static final Companion Companion = new Companion();

    public static class Companion {
        public int getALIGNMENT_CENTER() {
            return 1;
        }

        public int getCHARCODE_PC1252() {
            return 16;
        }

        public int getFONT_SIZE_NORMAL() {
            return 0;
        }

        public int getFONT_SIZE_LARGE() {
            return 16;
        }

        public int getEMPHASIZED_MODE_BOLD() {
            return 1;
        }
    }
}
