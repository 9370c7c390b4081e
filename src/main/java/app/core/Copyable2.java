package app.core;

public interface Copyable2 extends Copyable {
    Copyable2 copy();

    @Override
    default Copyable copyFor(int i) {
        return copy();
    }


}//Copyable2
