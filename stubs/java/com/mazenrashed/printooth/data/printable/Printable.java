/* Stand-in (see Printooth.java): one piece of a printout; toString() is what it prints. */
package com.mazenrashed.printooth.data.printable;

public interface Printable {
}
