/*
 * Hands the base application a new MortgageLoanFactory each time it asks for a component factory.
 */
package com.drasadex.mortgage;

import AppResources.BaseApplication;

import app.ui.ComponentFactory;

import com.drasadex.mortgage.ui.MortgageLoanFactory;

public class MortgageApplication extends BaseApplication {

    @Override
    public ComponentFactory createComponentFactory() {
        return new MortgageLoanFactory();
    }

}
