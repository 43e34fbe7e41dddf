// Stand-in for the IronSource SDK's app lifecycle observer: a() when the app goes to the background, b() when it returns.
package com.ironsource.lifecycle;

public interface c_2 {
    void a();

    void b();
}
