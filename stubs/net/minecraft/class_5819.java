// Stand-in for Minecraft 1.21.1's Random (net.minecraft.class_5819), intermediary names; backed by java.util.Random.
package net.minecraft;

public interface class_5819 {
    static class_5819 method_43047() {
        return new Impl(new java.util.Random());
    }

    double method_43058();

    final class Impl implements class_5819 {
        private final java.util.Random random;

        Impl(java.util.Random random) {
            this.random = random;
        }

        @Override
        public double method_43058() {
            return random.nextDouble();
        }
    }
}
