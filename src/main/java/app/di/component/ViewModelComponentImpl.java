package app.di.component;

import java.util.Map;

import z3.s1_2;

public final class ViewModelComponentImpl extends ViewModelComponentBase {
    @Override
    public final Map getHiltViewModelMap() {
        // Both the plain and the assisted view-model map return this same shared map.
        return s1_2.h;
    }

    @Override
    public final Map getHiltViewModelAssistedMap() {
        return s1_2.h;
    }
}
