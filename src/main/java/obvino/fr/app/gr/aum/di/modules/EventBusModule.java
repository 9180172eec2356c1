package obvino.fr.app.gr.aum.di.modules;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import org.greenrobot.eventbus.EventBus;

@Module
public class EventBusModule {

    /**
     * The default bus, so that subscribers injected with it also receive the events posted
     * through EventBus.getDefault().
     */
    @Provides
    @Singleton
    public EventBus provides() {
        return EventBus.getDefault();
    }
}
