package com.jalnetro.jalnetro;

import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;

import org.junit.Test;

import java.util.concurrent.Callable;

public class StartTest extends AppHost {

    @Test
    public void severalRestaurantsOpenTheList() throws Exception {
        launch();
        waitFor("the restaurant list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen() instanceof SelectRestaurantFragment;
            }
        });
    }
}
