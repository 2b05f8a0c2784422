/*
 * A JTable whose constructors all finish with init, which makes the table and its Object-class
 * cell renderer non-opaque so a painted container behind it shows through. Only the no-argument
 * constructor prints a message to standard output.
 */
package ssg.tools.easyconfig.vc;

import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class CreativeTable extends JTable {

    public CreativeTable() {
        super();
        System.out.println("Creative table is created...");
        init();
    }    

    public CreativeTable(TableModel dm) {
        super(dm);
        init();
    }

    public CreativeTable(TableModel dm, TableColumnModel cm) {
        super(dm,cm);
        init();
    }

    public CreativeTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
        init();
    }    

    public CreativeTable(int numRows, int numColumns) {
        super(numRows, numColumns);
        init();
    }

    public CreativeTable(Vector rowData, Vector columnNames) {
        super(rowData, columnNames);
        init();
    }

    public CreativeTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
        init();
    }
    
    // implementation
    
    void init() {
        // The Object renderer is shared by every column whose class resolves to Object, so those
        // cells stop filling their background, while renderers registered for classes such as
        // Number or Boolean stay opaque. The cast expects that renderer to be a JComponent, as
        // Swing's default label renderer is.
        setOpaque(false);
        ((JComponent)getDefaultRenderer(Object.class)).setOpaque(false);        
    }
    
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
    }
    
}
