/*
 * Shows a report preview in its own window that is disposed on close, with all paging and printing
 * left to the embedded preview panel. Before building anything it makes sure a current environment
 * exists, because the panel runs templates through that environment.
 */
package com.fr.view;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.dav.LocalEnv;
import com.fr.cell.GUIUtils;
import com.fr.cell.core.layout.LayoutFactory;
import com.fr.report.PageIterator;
import com.fr.report.WorkBook;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * 打印预览框口
 */
public class PreviewFrame extends JFrame {
    /**
     * The only child of the content pane; both print overloads hand their input straight to it.
     */
    private PreviewPane previewPane;

    public PreviewFrame() {
        super(Inter.getLocText("PrintP-Print_Preview"));

        // Runs before the panel is built, so that a template passed to print can be executed in
        // the environment it sets.
        init();

        JPanel panel = new JPanel();
        setContentPane(panel);
        panel.setLayout(LayoutFactory.createBorderLayout());

        previewPane = new PreviewPane();
        panel.add(previewPane, BorderLayout.CENTER);

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.setSize(800, 600);
        GUIUtils.centerWindow(this);
    }

    /**
     * Resolves to the panel's template overload, so the workbook is cloned, its parameters are
     * asked for, and it is executed.
     */
    public void print(WorkBook workBook) {
        previewPane.print(workBook);
    }

    /**
     * 设置打印页面
     *
     * @param pageIterator 页面迭代器
     */
    public void print(PageIterator pageIterator) {
        previewPane.print(pageIterator);
    }

    /**
     * 环境初始化，如果当前没有环境，则启动本地环境
     */
    public void init() {
        // An environment that is already set is kept; a local one is created only when none
        // exists.
        if (FRContext.getCurrentEnv() == null) {
            LocalEnv env = new LocalEnv(null);
            FRContext.setCurrentEnv(env);
        }
    }

}
