/* Stand-in (see Printooth.java): how a print job reports back. */
package com.mazenrashed.printooth.utilities;

public interface PrintingCallback {
    void connectingWithPrinter();

    void printingOrderSentSuccessfully();

    void connectionFailed(String error);

    void onError(String error);

    void onMessage(String message);
}
