/*
 * Builds a CheckViewModel for ViewModelProvider, giving it a new RdcService made from the stored
 * endpoint string and validation listener, and seeds it with the given check.
 */
package com.example.bgulotta.rdareferenceapp.ui.check;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.rda.callback.RdcService;
import app.rda.callback.ValidationListener;

public final class CheckViewModelFactory extends ViewModelProvider.NewInstanceFactory {
   private final String webService;
   private final ValidationListener callback;
   private final Check state;

   public CheckViewModelFactory(String webService, ValidationListener callback, Check state) {
      super();
      this.webService = webService;
      this.callback = callback;
      this.state = state;
   }

   @Override
   public <T extends ViewModel> T create(Class<T> modelClass) {
      // Every call returns a CheckViewModel whatever modelClass is asked for, and each one gets
      // its own service.
      RdcService service = new RdcService(this.webService, this.callback, 0, 4, null);
      return (T) (new CheckViewModel(service, this.state));
   }
}
