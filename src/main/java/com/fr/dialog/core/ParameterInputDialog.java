package com.fr.dialog.core;

import com.fr.base.Inter;
import com.fr.cell.GUIUtils;
import com.fr.cell.core.layout.LayoutFactory;
import com.fr.report.parameter.Parameter;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A modal dialog with one text field per parameter, filled with the parameter's current value.
 * The return value is OK_OPTION (0) when the user confirms and CANCEL_OPTION (2) otherwise;
 * update() then writes the entered texts into the parameters and returns them by name.
 */
public class ParameterInputDialog extends JDialog {
    public static final int OK_OPTION = 0;
    public static final int CANCEL_OPTION = 2;

    private Parameter[] parameters;
    private JTextField[] fields;
    private int returnValue = CANCEL_OPTION;

    public ParameterInputDialog(Window owner, Parameter[] parameters) {
        super(owner, Inter.getLocText("Parameters"), Dialog.ModalityType.APPLICATION_MODAL);
        this.parameters = parameters == null ? new Parameter[0] : parameters;
        initComponents();
    }

    private void initComponents() {
        JPanel content = new JPanel(LayoutFactory.createBorderLayout());
        setContentPane(content);

        JPanel fieldPane = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(4, 6, 4, 6);
        fields = new JTextField[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            gc.gridy = i;
            gc.gridx = 0;
            gc.weightx = 0;
            gc.fill = GridBagConstraints.NONE;
            gc.anchor = GridBagConstraints.EAST;
            fieldPane.add(new JLabel(parameters[i].getName() + ":"), gc);
            Object value = parameters[i].getValue();
            fields[i] = new JTextField(value == null ? "" : value.toString(), 20);
            gc.gridx = 1;
            gc.weightx = 1;
            gc.fill = GridBagConstraints.HORIZONTAL;
            fieldPane.add(fields[i], gc);
        }
        content.add(fieldPane, BorderLayout.CENTER);

        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton okButton = new JButton(Inter.getLocText("OK"));
        JButton cancelButton = new JButton(Inter.getLocText("Cancel"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                returnValue = OK_OPTION;
                dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                returnValue = CANCEL_OPTION;
                dispose();
            }
        });
        buttonPane.add(okButton);
        buttonPane.add(cancelButton);
        content.add(buttonPane, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    /**
     * Creates the dialog for the parameters and shows it; returns after it is closed.
     */
    public static ParameterInputDialog showWindow(Window owner, Parameter[] parameters) {
        ParameterInputDialog dialog = new ParameterInputDialog(owner, parameters);
        GUIUtils.centerWindow(dialog);
        dialog.setVisible(true);
        return dialog;
    }

    public int getReturnValue() {
        return returnValue;
    }

    /**
     * Writes the entered texts into the parameters and returns a map of parameter name to value.
     */
    public Map update() {
        Map map = new HashMap();
        for (int i = 0; i < parameters.length; i++) {
            parameters[i].setValue(fields[i].getText());
            map.put(parameters[i].getName(), parameters[i].getValue());
        }
        return map;
    }
}
