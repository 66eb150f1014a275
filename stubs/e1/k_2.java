// Stand-in for the Flutter host's method-call result: a answers an error, b a value, c "not
// implemented".
package e1;

public interface k_2 {
    void a(String code, String message, Object details);

    void b(Object value);

    void c();
}
