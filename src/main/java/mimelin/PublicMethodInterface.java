/*
 * Declares getShopsData, which reports its outcome to a PublicInterface listener.
 */
package mimelin;

public interface PublicMethodInterface {
    void getShopsData(PublicInterface listener);
}
