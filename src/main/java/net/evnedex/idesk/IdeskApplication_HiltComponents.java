/*
 * Declares the Dagger component tree behind Hilt injection for the app. The @Singleton root
 * SingletonC holds the app, cache, network and application-context modules. Below it are
 * subcomponents for the retained-activity, activity, view model, fragment, view,
 * view-with-fragment and service lifetimes. A child is linked to its parent only through a small
 * builder module: the parent installs it, it names the child as a subcomponent, and it binds the
 * child's Builder to the matching Hilt builder interface. The injector interfaces a component
 * implements decide which Android classes that component can fill.
 */
package net.evnedex.idesk;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

import net.evnedex.idesk.di.AppModule;
import net.evnedex.idesk.di.CacheModule;
import net.evnedex.idesk.di.NetworkModule;
import net.evnedex.idesk.player.OtaInstallReceiver_GeneratedInjector;
import net.evnedex.idesk.ui.broadcasts.detail.BroadcastsDetailViewModel_HiltModules;
import net.evnedex.idesk.ui.cells.schedule.YandexScheduleViewModel_HiltModules;
import net.evnedex.idesk.ui.pairing.PairingViewModel_HiltModules;
import net.evnedex.idesk.ui.service.ServiceMenuViewModel_HiltModules;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IdeskApplication_HiltComponents {
  // A private constructor means the outer class cannot be created from outside; it only groups the
  // nested modules and components.
  private IdeskApplication_HiltComponents() {
  }

  // Installed in FragmentC, this makes ViewWithFragmentC a child of the fragment component. The
  // @Binds lets Hilt code that asks for the generic ViewWithFragmentComponentBuilder get
  // ViewWithFragmentC.Builder instead.
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  // Installed in ActivityC, so each fragment component is built beneath an activity component and
  // can use its bindings.
  @Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  // Also installed in ActivityC: views that are not inside a fragment get an ActivityC child, not
  // a FragmentC one.
  @Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  // Installed in ActivityRetainedC, so view model components hang below the retained component
  // rather than below ActivityC.
  @Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  // Installed in ActivityRetainedC, so an ActivityC is always built under a retained component,
  // which outlives configuration changes.
  @Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  // Installed in SingletonC; within this tree it is the only link from the root to
  // ActivityRetainedC.
  @Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  // Installed in SingletonC next to the retained builder, so services sit directly under the
  // application component, outside the activity branch.
  @Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  // Each ViewModel's KeyModule is installed here and not in ViewModelC. These modules only add the
  // class key to Hilt's key set, which the ViewModel factory uses to tell which classes it may
  // create. The instance bindings live in ViewModelC, so a new ViewModel needs its KeyModule here
  // and its BindsModule there.
  @Subcomponent(
      modules = {
          BroadcastsDetailViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          MainViewModel_HiltModules.KeyModule.class,
          PairingViewModel_HiltModules.KeyModule.class,
          ServiceMenuViewModel_HiltModules.KeyModule.class,
          YandexScheduleViewModel_HiltModules.KeyModule.class
      }
  )
  @dagger.hilt.android.scopes.ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // The builder is empty because every method comes from ActivityRetainedComponentBuilder;
    // Dagger implements it for this subcomponent.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  // The default ViewModel factory module gives activities the Hilt factory. Implementing
  // MainActivity_GeneratedInjector makes this the component that fills MainActivity's fields.
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  @dagger.hilt.android.scopes.ActivityScoped
  public abstract static class ActivityC implements ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent,
      MainActivity_GeneratedInjector {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  // Holds each ViewModel's BindsModule, which puts the instance binding into the map keyed by
  // class. Hilt builds a separate ViewModelC for each view model, so ViewModelScoped bindings are
  // never shared between two view models.
  @Subcomponent(
      modules = {
          BroadcastsDetailViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          MainViewModel_HiltModules.BindsModule.class,
          PairingViewModel_HiltModules.BindsModule.class,
          ServiceMenuViewModel_HiltModules.BindsModule.class,
          YandexScheduleViewModel_HiltModules.BindsModule.class
      }
  )
  @dagger.hilt.android.scopes.ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  // Has no modules and no injector interfaces, so a view attached directly to an activity sees
  // only bindings from ActivityC and its ancestors.
  @Subcomponent
  @dagger.hilt.android.scopes.ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  // Its DefaultViewModelFactories entry point gives fragments the Hilt ViewModel factory. Through
  // ViewWithFragmentCBuilderModule it is also the parent of ViewWithFragmentC.
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  @dagger.hilt.android.scopes.FragmentScoped
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  // Uses the same ViewScoped scope as ViewC but sits under FragmentC, so views inside a fragment
  // can also reach fragment bindings.
  @Subcomponent
  @dagger.hilt.android.scopes.ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  // Root of the tree. @Singleton bindings from the listed modules live as long as this component.
  // The three injector interfaces make it the component that fills BootReceiver, IdeskApplication
  // and OtaInstallReceiver.
  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          CacheModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          NetworkModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent,
      BootReceiver_GeneratedInjector,
      IdeskApplication_GeneratedInjector,
      OtaInstallReceiver_GeneratedInjector {
  }

  // Built through ServiceCBuilderModule from SingletonC. The IdeskMessagingService injector makes
  // it fill that service's fields, and its ServiceScoped bindings last for one service instance.
  @Subcomponent
  @dagger.hilt.android.scopes.ServiceScoped
  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent,
      IdeskMessagingService_GeneratedInjector {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }
}
