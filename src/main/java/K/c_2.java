/*
 * When the class first loads, its static block passes a key and a wrapped action to K0_2.c's field
 * a.
 */
package K;

import D.K0_2;
import D.M0_2;
import D.M_2;

import H.d_2;
import H.l_2;

public abstract class c_2 {
    public static volatile M0_2 a;

    static {
        K0_2 instance = K0_2.c;
        d_2 key = l_2.g();
        b action = new b(0);
        instance.a.c(key, new M_2(1, action));
    }
}
