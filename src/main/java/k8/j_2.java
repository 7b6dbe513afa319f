/*
 * i_2 whose b() returns the int given at construction and whose a() does nothing.
 */
package k8;

final class j_2 implements i_2 {

    private final int a;

    public j_2(int i) {
        this.a = i;
    }

    @Override
    public int b() {
        return a;
    }

    @Override
    public void a() {
    }
}
