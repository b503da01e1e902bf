package app.di.component;

import java.util.Map;

import java.util.Collections;

public final class ViewModelComponentImpl extends ViewModelComponentBase {
    @Override
    public final Map getHiltViewModelMap() {
        // The app has no Hilt view models: both maps are empty.
        return Collections.emptyMap();
    }

    @Override
    public final Map getHiltViewModelAssistedMap() {
        return Collections.emptyMap();
    }
}
