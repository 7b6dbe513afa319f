package custom;

public class EmptyHelper {
    public void doNothing() {
    }
}
