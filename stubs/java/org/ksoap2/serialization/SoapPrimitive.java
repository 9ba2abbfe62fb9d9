// Stand-in for ksoap2's SoapPrimitive: a text-only element of an answer, printing its text.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String text;

    public SoapPrimitive(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
