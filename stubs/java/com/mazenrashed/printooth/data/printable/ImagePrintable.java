/* Stand-in (see Printooth.java): an image of the printout, printed here as one marker line. */
package com.mazenrashed.printooth.data.printable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImagePrintable implements Printable {

    private final Bitmap image;
    private final int newLinesAfter;

    private ImagePrintable(Builder builder) {
        image = builder.image;
        newLinesAfter = builder.newLinesAfter;
    }

    @Override
    public String toString() {
        return "[imagen " + (image == null ? "?" : image.getWidth() + "x" + image.getHeight()) + "]" + "\n".repeat(newLinesAfter);
    }

    public static class Builder {
        private final Bitmap image;
        private int newLinesAfter;

        public Builder(int drawableId, Resources resources) {
            image = BitmapFactory.decodeResource(resources, drawableId);
        }

        public Builder(Bitmap image) {
            this.image = image;
        }

        /**
         * The alignment is ignored in this stub, whereas the Printooth library applies it when
         * printing the image.
         */
        public Builder setAlignment(int alignment) {
            return this;
        }

        public Builder setNewLinesAfter(int newLinesAfter) {
            this.newLinesAfter = newLinesAfter;
            return this;
        }

        public ImagePrintable build() {
            return new ImagePrintable(this);
        }
    }
}
