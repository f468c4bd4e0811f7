/*
 * Debug form for two GPS settings held in ConfigurationManager flags: the positioning mode (MS
 * assisted or autonomous) and whether GPS filters are on. The constructor builds the radio groups
 * and preselects them from the stored flags, and initialize() resyncs them the same way. The Set
 * command writes the choices back and leaves the form. The mode group exists only when
 * gpsModeSelectionSupported is true, and every method that touches it checks that flag first.
 */
package com.welvavex.mobile.debug.screens;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.ui.PrimaryWidget;
import com.welvavex.mobile.ui.RadioButtonWidget;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.ui.widgets.CustomForm;
import com.welvavex.mobile.ui.widgets.CustomFormCommand;
import com.welvavex.mobile.ui.widgets.CustomFormListener;
import com.welvavex.mobile.ui.widgets.SimpleTextWidget;

public class DebugOptionsMenu extends CustomForm implements CustomFormListener{

    private final static String LABEL_GPS_MODE = "GPS Mode: ";
    /**
     * The only command on the form; commandAction ignores anything else.
     */
    private final CustomFormCommand setCommand = new CustomFormCommand("Set", CustomFormCommand.OK, 1);
    private final String LABEL_AUTONOMOUS = ResourceManager.getString("autonomous");
    private final String LABEL_DISABLE = "Disable";
    private final String LABEL_ENABLE = "Enable";
    private final String LABEL_GPS_FILTERS = "GPS Filters: ";
    private final String LABEL_MS_ASSISTED = ResourceManager.getString("msAssisted");
    /**
     * Stays null when mode selection is not supported.
     */
    private RadioButtonWidget radioButtonGpsMode;
    private RadioButtonWidget radioButtonGpsFilters;

    public DebugOptionsMenu(PrimaryWidget previousScreen ) {
        super(LABEL_GPS_MODE, previousScreen);
        
        if(ConfigurationManager.gpsModeSelectionSupported.get()){
            append(new SimpleTextWidget(LABEL_GPS_MODE));
            // Index order matters: 0 is MS assisted and 1 is autonomous, matching the
            // autonomousGps ? 1 : 0 preselection.
            radioButtonGpsMode = new RadioButtonWidget(1, false);
            radioButtonGpsMode.append(new Object[]{LABEL_MS_ASSISTED}, LABEL_MS_ASSISTED);
            radioButtonGpsMode.append(new Object[]{LABEL_AUTONOMOUS}, LABEL_AUTONOMOUS);
            radioButtonGpsMode.setSelected(
                    ConfigurationManager.autonomousGps.get()?1:0);        
            append(radioButtonGpsMode);
        }
        
        append(new SimpleTextWidget(LABEL_GPS_FILTERS));
        // Index 0 is Enable and 1 is Disable, so a true disableGpsFilters flag selects index 1.
        radioButtonGpsFilters = new RadioButtonWidget(1, false);
        radioButtonGpsFilters.append(new Object[]{LABEL_ENABLE}, LABEL_ENABLE);
        radioButtonGpsFilters.append(new Object[]{LABEL_DISABLE}, LABEL_DISABLE);
        radioButtonGpsFilters.setSelected(
                ConfigurationManager.disableGpsFilters.get()?1:0);        
        append(radioButtonGpsFilters); 
        
        addCommand(setCommand);
        // The form handles its own commands.
        setCommandListener(this);
    }
    
    public void commandAction(CustomFormCommand command, CustomForm form) {
        if(command.equals(setCommand)){
            //set gps mode if configuration supports it.
            if(ConfigurationManager.gpsModeSelectionSupported.get()){
                // The identifier of the selected entry is its label string, compared with equals
                // against the known labels.
                Object selectedItemKey = radioButtonGpsMode.getIdentifier(radioButtonGpsMode.getSelected());
                if(selectedItemKey.equals(LABEL_AUTONOMOUS)){
                    ConfigurationManager.autonomousGps.set(true);
                }else if(selectedItemKey.equals(LABEL_MS_ASSISTED)){
                    ConfigurationManager.autonomousGps.set(false);
                }
            }
            
            Object selectedItemKey = radioButtonGpsFilters.getIdentifier(radioButtonGpsFilters.getSelected());
            // The stored flag is inverted: choosing Enable sets disableGpsFilters to false.
            if(selectedItemKey.equals(LABEL_ENABLE)){
                ConfigurationManager.disableGpsFilters.set(false);
            }else if(selectedItemKey.equals(LABEL_DISABLE)){
                ConfigurationManager.disableGpsFilters.set(true);
            }
            // Leaves only after both settings are saved.
            back();
        }
    }
    
    /**
     * Re-reads the stored flags so the selections match settings changed since construction.
     */
    public void initialize() {
        //initialize GPSmode if supported.
        if(ConfigurationManager.gpsModeSelectionSupported.get()){
            radioButtonGpsMode.setSelected(
                    ConfigurationManager.autonomousGps.get()?1:0);        
        }
        
        radioButtonGpsFilters.setSelected(
                ConfigurationManager.disableGpsFilters.get()?1:0);        
    }
}
