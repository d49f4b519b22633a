/*
 * Lists the tables in the app's private Ships.db database whose names contain NO0, shows each
 * without that three-character suffix, and lets the user create, edit, copy, delete or view them.
 * onCreate opens a static database handle and fills the results list through openAndQueryDatabase,
 * which runs again after each create, copy or drop before a fresh adapter is set on the list. When
 * no matching table exists, the list holds the single row "Create new entry", and tapping it opens
 * the create dialog. Tapping or long-pressing any other row stores its full table name in
 * tableName and opens the context menu, whose handler acts on that name. Names typed for new and
 * copied tables pass through one input filter, then are cleaned and given the NO0 suffix.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class NODShipShoreDiffTvc extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    ListView list;
    /**
     * Static, so the handle is shared beyond a single instance: onCreate closes any open one
     * before reopening, finish closes it, and openAndQueryDatabase, the delete and the copy reopen
     * it when they find it closed.
     */
    static SQLiteDatabase database;
    String dbName="Ships.db";//name of database
    /**
     * Full table name (shown name plus NO0) of the row last tapped, long-pressed or chosen in the
     * context menu; the delete dialog drops this table and cuts its last three characters for the
     * title.
     */
    String tableName="";
    /**
     * Shown names with the suffix removed, in the sorted order the query returns; a position in
     * this list is the adapter position used by every click and menu handler. Holds only the
     * placeholder row when no table matches.
     */
    ArrayList<String> results = new ArrayList<String>();
    /**
     * Replaced by a new adapter over results after each change, followed by setAdapter, rather
     * than notified of the change.
     */
    android.widget.ArrayAdapter<String> adapter;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.filexplore);
        list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(this);
        registerForContextMenu(list);
        //open or create database
        if(database != null && database.isOpen())
            database.close();
        // MODE_PRIVATE keeps the file in the app's own data directory; on first run the database
        // is created with no tables, so the list shows the placeholder.
        database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
        // Must run before the adapter is built so the first list already shows the tables or the
        // placeholder.
        openAndQueryDatabase();//method to populate arraylist with existing databases table names
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, results);
        list.setAdapter(adapter);
        // This listener and the long-press one below take the place of the activity's own
        // listener set above, so its empty onItemClick and onItemLongClick are not reached through
        // the list.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int index, long id){
                // A real row opens the same context menu as a long press, after storing its full
                // table name; for example, row Hold_1 sets tableName to Hold_1NO0.
                if (!results.get(index).equals("Create new entry")) {
                    tableName = results.get(index) + "NO0";
                    view.showContextMenu();
                }
                else
                {
                    // Row 0 is the placeholder here. The dialog's cancel handler restores it if it
                    // still reads either text.
                    results.set(0, "please wait, creating file...");
                    // A new adapter is set so the wait message shows in place of the placeholder
                    // while the dialog is open.
                    adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
                    list.setAdapter(adapter);
                    list.refreshDrawableState();
                    CreateNewRecord(NODShipShoreDiffTvc.this);
                }
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int index, long id) {
                try
                {
                    tableName = results.get(index)+"NO0";//add NO0 on the end to get the table name
                }catch(Exception err){System.out.println("Cannot get the selected index");}
                // Returning false lets the long press go on to open the context menu registered
                // above.
                return false;
            }
        });
        // Keeps the screen in portrait, so turning the device does not rotate this list or its
        // dialogs.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Shows a dialog with one filtered text field; on OK the title is cleaned, given the NO0
     * suffix and passed to ShipDataInterface.createNOD0Data, and the list is queried again whether
     * or not creation succeeded. Reached from the placeholder row and from the context menu.
     */
    public void CreateNewRecord(final Context context)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Please enter a title for the entry");
        final FrameLayout fl = new FrameLayout(context);
        final EditText edt = new EditText(context);
        edt.setGravity(android.view.Gravity.CENTER);
        edt.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_FILTER);
        // Same filter as the copy dialog, so a leading digit and characters other than letters,
        // digits and whitespace cannot be typed or pasted.
        edt.setFilters(new InputFilter[] { filter });
        try
        {
            fl.addView(edt, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(fl);
            builder.setTitle("Please enter a title, spaces will be replaced with underscores").setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            String mValue = edt.getText().toString();
                            // An empty title only shows a message, with no table created; the list
                            // is reset to the single placeholder row only while it shows the
                            // placeholder or the wait message.
                            if(!mValue.equals(""))//if a value has been set
                            {
                                // For example, a title typed as Hold 1 becomes Hold_1 here and the
                                // table name Hold_1NO0 below, which the list then shows as Hold_1.
                                mValue = mValue.replace(" ", "_");//underscore filename
                                mValue = mValue.replace(":", "");//remove characters
                                mValue = mValue.replace("-", "");//remove -
                                mValue = mValue.replace(".", "");
                                mValue = mValue.replace(",", "");
                                mValue = (mValue+"NO0");//name table
                                // Dismissed before the table is created so the dialog is gone when
                                // the list is rebuilt.
                                dialog.dismiss();
                                try
                                {
                                    // createNOD0Data reports success as the string "0". The list
                                    // is rebuilt then; any other result is reported and the list
                                    // is queried again.
                                    if(ShipDataInterface.createNOD0Data(NODShipShoreDiffTvc.this, database, mValue).equals("0"))//result 0 equals completion of creation
                                    {
                                        //we need to requery database as we know new table will be added
                                        openAndQueryDatabase();
                                        // here we set the adapter to update the list
                                        // we are using the simple list item which accepts arrays, using arraylist results here as we are dynamically loading this data from our database
                                        // through the openandquerydatabase() method
                                        adapter = new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_list_item_1,results);
                                        list.setAdapter(adapter);
                                        list.refreshDrawableState();
                                    }
                                    else
                                        throw new Exception("Could not create new table");
                                }
                                catch(Exception err)
                                {
                                    // Reached both when createNOD0Data throws and when it returns
                                    // anything other than "0"; either way the user sees the same
                                    // message, and the requery replaces the wait message with the
                                    // current tables or the placeholder.
                                    Log.e(getClass().getSimpleName(),"Could not create new table");
                                    Toast.makeText(NODShipShoreDiffTvc.this, "Could not create new table", Toast.LENGTH_SHORT).show();
                                    openAndQueryDatabase();
                                    adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
                                    list.setAdapter(adapter);
                                    list.refreshDrawableState();
                                }
                            }
                            else
                            {
                                Toast.makeText(NODShipShoreDiffTvc.this, "No file name entered, please try again and enter a file name", Toast.LENGTH_SHORT).show();
                                // The cancel listener below resets the list, as for Cancel.
                                dialog.cancel();
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog,int which)
                        {
                            // The cancel listener below resets the list only while it shows the
                            // placeholder or the wait message, so cancelling over a list of
                            // existing entries leaves it untouched.
                            dialog.cancel();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        public void onCancel(DialogInterface dialog)
                        {
                            if(results.get(0).equals("Create new entry") || results.get(0).equals("please wait, creating file..."))
                            {
                                // Clearing first leaves exactly one row, so the list returns to
                                // its first-run state.
                                results.clear();
                                results.add("Create new entry");
                                adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
                                list.setAdapter(adapter);
                                list.refreshDrawableState();
                            }
                        }
                    }).create().show();
        }
        catch(Exception err){}
    }

    //setup the context menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Only the list is registered for context menus in onCreate, so other views get no menu.
        if (v.getId() == R.id.list) {
            // No menu for the placeholder: with no tables it is the only row, so row 0 decides.
            if (results.get(0).equals("Create new entry"))
                return;
            // Read each time a menu opens, so a change to the ExportFormat preference shows at the
            // next press.
            String format =PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("ExportFormat","Pdf");// export format, Pdf by default
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle(results.get(info.position));
            String[] menuItems = getResources().getStringArray(R.array.othercontextmenu);//getResources is within activity class
            // The last entry's label follows that preference: "Pdf" gives View Pdf, and any other
            // value gives View Jpg.
            menuItems[menuItems.length-1]=format.equals("Pdf")?"View Pdf":"View Jpg";
            // Each item's id and order are its index in the array, which is what
            // onContextItemSelected switches on.
            for (int i = 0; i<menuItems.length; i++)
            { menu.add(Menu.NONE, i, i, menuItems[i]);}
        }
    }

    /**
     * Maps the item id, the array index set in onCreateContextMenu, to an action on the row the
     * menu was opened for; the row's table name is rebuilt here from its position instead of being
     * taken from the earlier click.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        String listItemName = results.get(info.position);
        // A placeholder row consumes the selection without any action.
        if (listItemName.contains("Create new entry"))
            return true;
        tableName = results.get(info.position)+"NO0";

        switch (menuItemIndex)
        {
            case 0:
            {
                // The editor receives the full table name, suffix included, in the tableName
                // extra; the view screen in case 4 receives it the same way.
                Intent editor = new Intent(this,NODShipShoreDiffEditor.class);
                editor.putExtra("tableName", tableName);
                startActivity (editor);
                break;
            }
            case 1://delete file
            {
                // Acts on tableName as set just above from the selected row.
                ChooseFileToDelete();
                break;
            }
            case 2://copy
            {
                // Passes the shown name; CopyDataBase adds the suffix itself.
                CopyDataBase(listItemName);
                break;
            }
            case 3://create new record
            {
                CreateNewRecord(NODShipShoreDiffTvc.this);
                break;
            }
            case 4:
            {
                Intent vpdf = new Intent(this,NODShipShorePdf.class);
                vpdf.putExtra("tableName", tableName);
                startActivity(vpdf);
                break;
            }
        }
        // true marks the selection as handled, including ids with no matching case.
        return true;
    }

    /**
     * Fires on pressing the back button, closes the database and finishes activity
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Rebuilds results from the names of all tables and views in the main and temporary schemas,
     * sorted by name. Only names containing NO0 are kept, each shortened by its last three
     * characters, so FuelNO0 appears as Fuel; a SQLiteException is caught and nothing is reported.
     */
    private void openAndQueryDatabase()
    {
        try
        {
            StringBuilder sqlTemp = new StringBuilder();
            sqlTemp.append("SELECT name FROM sqlite_master ");//get our database tables
            // Names starting with sqlite_ belong to SQLite itself; the second select adds any
            // temporary tables and views.
            sqlTemp.append("WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' ");
            sqlTemp.append("UNION ALL ");
            sqlTemp.append("SELECT name FROM sqlite_temp_master ");
            sqlTemp.append("WHERE type IN ('table','view') ");
            // ORDER BY 1 sorts the combined rows by their first column, the name.
            sqlTemp.append("ORDER BY 1");
            if(!database.isOpen())
            { database = openOrCreateDatabase("Ships.db", MODE_PRIVATE, null);}
            Cursor c2 = database.rawQuery(sqlTemp.toString(),null);
            //we now clear this and build the arraylist with the database results
            results.clear();
            if (c2 != null )
            {
                while (c2.moveToNext())
                {
                    String tblName = c2.getString(0);
                    // android_metadata and apidensconv are skipped by name; a table created here,
                    // such as Hold_1NO0, passes and is listed as Hold_1.
                    if (!tblName.equals("android_metadata") && !tblName.equals("apidensconv") && tblName.contains("NO0"))
                    {
                        results.add(tblName.substring(0,(tblName.length()-3)));//remove NO0
                    }
                }
                // Checked after the loop, so the placeholder is the only row exactly when no table
                // passed the filter.
                if (results.size()==0)//new user
                {
                    results.add("Create new entry");
                }
                // Closed only after every row has been read.
                c2.close();
            }
        }
        catch (SQLiteException se)
        { }
    }

    protected void onResume()
    {
        super.onResume();
    }

    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Closes the shared handle before finishing; a later onCreate or openAndQueryDatabase opens it
     * again.
     */
    public void finish()
    {
        if(database != null)
            database.close();
        super.finish();
    }

    /**
     * Asks for confirmation, then drops the table named by tableName; the title drops its NO0
     * suffix, so HoldNO0 is shown as "Delete Hold?". A failed drop shows SQLite's message in a
     * toast, and the list is queried again either way.
     */
    public void ChooseFileToDelete()
    {
        // Skipped only when tableName reads "..."; in the menu path it has just been set from the
        // selected row.
        if(!tableName.equals("..."))
        {
            AlertDialog.Builder alertDialog =new AlertDialog.Builder(this);
            alertDialog.setTitle("Delete "+tableName.substring(0,tableName.length()-3)+"?").setMessage("Do you want to delete this file?").setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    String myMessage="";
                    // IF EXISTS keeps a table that is already gone from raising an error; the name
                    // is joined into the text because SQLite cannot bind a table name as a
                    // parameter.
                    String deleteTable = "DROP TABLE IF EXISTS "+tableName;
                    try
                    {
                        if(!database.isOpen()){ database = getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE, null);}//Creates or opens existing db  db.close() to end session
                        database.execSQL(deleteTable);
                    }
                    catch(Exception err)
                    {myMessage=err.getMessage();Toast.makeText(getBaseContext(), myMessage, Toast.LENGTH_LONG).show();}
                    // Runs after success or failure so the list matches the database; dropping the
                    // last table brings back the placeholder row.
                    openAndQueryDatabase();//method to populate arraylist with existing databases table names
                    adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
                    list.setAdapter(adapter);
                    list.refreshDrawableState();
                }
            }).create().show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
        return false;
    }

    /**
     * Copies the table behind the shown name myCopyFile into a new table named from the user's
     * input, after checking that no table of that name exists. The field uses the same filter as
     * the create dialog, but only spaces and dots are replaced before the NO0 suffix is added.
     */
    public void CopyDataBase(final String myCopyFile)
    {
        final String TableName = myCopyFile+"NO0";
        final FrameLayout fl = new FrameLayout(this);
        final EditText edt = new EditText(this);
        edt.setGravity(android.view.Gravity.CENTER);
        edt.setFilters(new InputFilter[] { filter });
        fl.addView(edt, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The same "..." guard as in ChooseFileToDelete; it tests the stored tableName, not the
        // name passed in.
        if(!tableName.equals("..."))
        {
            new AlertDialog.Builder(this).setView(fl).setTitle("Enter File Name, spaces will be replaced  by underscores")
                    .
                            setPositiveButton("Set", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which) {
                                    String mValue =edt.getText().toString();
                                    if(!mValue.equals(""))
                                    {
                                        mValue = mValue.replace(" ", "_");
                                        mValue = mValue.replace(".", "");
                                        mValue = (mValue+"NO0");
                                        dialog.dismiss();
                                        try
                                        {
                                            // Reopens the shared handle if finish or another path
                                            // has closed it.
                                            if(!database.isOpen()){ database = getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE, null);}
                                            //check if filename exists
                                            Cursor c2 = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] { mValue });
                                            // A count above zero means sqlite_master already lists
                                            // the name; for example, copying Hold under the title
                                            // Hold gives HoldNO0, which is found, so nothing is
                                            // copied.
                                            boolean exists = c2.getCount() > 0;
                                            c2.close();
                                            if(exists)
                                            { Toast.makeText(NODShipShoreDiffTvc.this, "FileName already exists!", Toast.LENGTH_SHORT).show(); }
                                            else
                                            {
                                                // CREATE TABLE AS SELECT copies the source's columns
                                                // and rows into the new table, which then passes the
                                                // NO0 check in openAndQueryDatabase and appears in
                                                // the list.
                                                String query = "CREATE TABLE " +mValue+ " AS SELECT * FROM "+TableName;
                                                database.execSQL(query);
                                                //we need to requery database as we know new table will be added
                                                openAndQueryDatabase();
                                                adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
                                                list.setAdapter(adapter);
                                                list.refreshDrawableState();
                                            }
                                        }
                                        catch(Exception err)
                                        {
                                            Toast.makeText(getBaseContext(), err.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    else
                                    {Toast.makeText(NODShipShoreDiffTvc.this, "No filename entered, please try again", Toast.LENGTH_SHORT).show();}
                                }

                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Dismisses without a cancel listener, so the list is left as
                                    // it was.
                                    dialog.dismiss();
                                }
                            }).create().show();
        }
    }

    // drops a digit first in the text, keeps whitespace and drops other non-letters
    private InputFilter filter = new InputFilter()
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend)
        {
            // Returning "" rejects the whole inserted text and returning null keeps it as typed;
            // for example, typing Hold7 is accepted, while pasting A:B adds nothing.
            for (int i = start; i < end; i++)
            {
                // Only a digit at the very start of the field is refused: it must be the first
                // inserted character, and the insertion must land at position 0.
                if (Character.isDigit(source.charAt(i)) && i == start && dstart == 0)
                {return "";}
                // Digits anywhere after the start pass, so Hold 1 is accepted.
                if (Character.isDigit(source.charAt(i)))
                {continue;}
                // Whitespace is kept as typed; the OK handlers turn spaces into underscores.
                if (Character.isWhitespace(source.charAt(i)))
                {continue;}
                // Any other character, such as a hyphen or dot, rejects the whole insertion, so
                // pasting Hold-2 adds nothing.
                if (!Character.isLetter(source.charAt(i)))
                {return "";}
            }
            return null;
        }
    };
}
