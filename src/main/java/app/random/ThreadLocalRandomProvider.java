package app.random;

import H1.h_2;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomProvider extends I1.a {
    @Override
    public final Random a() {
        // Returns the calling thread's own generator, so it shouldn't be shared across threads.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        h_2.d(current, "current(...)");
        return current;
    }
}
