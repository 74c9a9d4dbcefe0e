/* Stand-in (see Printooth.java): a text of the printout, followed by its blank lines. */
package com.mazenrashed.printooth.data.printable;

public class TextPrintable implements Printable {

    private final String text;
    private final int newLinesAfter;

    private TextPrintable(Builder builder) {
        text = builder.text;
        newLinesAfter = builder.newLinesAfter;
    }

    @Override
    public String toString() {
        return text + "\n".repeat(newLinesAfter);
    }

    public static class Builder {
        private String text = "";
        private int newLinesAfter;

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /**
         * This and the next three settings are ignored in this stub, whereas the Printooth library
         * sends each to the printer with the text.
         */
        public Builder setAlignment(int alignment) {
            return this;
        }

        public Builder setCharacterCode(int characterCode) {
            return this;
        }

        public Builder setFontSize(int fontSize) {
            return this;
        }

        public Builder setEmphasizedMode(int emphasizedMode) {
            return this;
        }

        public Builder setNewLinesAfter(int newLinesAfter) {
            this.newLinesAfter = newLinesAfter;
            return this;
        }

        public TextPrintable build() {
            return new TextPrintable(this);
        }
    }
}
