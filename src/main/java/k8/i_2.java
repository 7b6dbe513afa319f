package k8;

/**
 * Context a task runs under: b gives its mode, a is called when the task finishes.
 */
public interface i_2 {
    int b();

    void a();
}
