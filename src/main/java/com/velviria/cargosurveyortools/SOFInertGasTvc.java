/*
 * Lists the tables in the private Ships.db database whose names contain SO0, shows each without
 * its last three characters, and lets the user create, edit, delete, copy or view an entry.
 * onCreate opens a static database handle, fills results through openAndQueryDatabase and binds
 * that list to the ListView. Taps and long presses set tableName to the shown name plus SO0, and
 * the context menu handlers act on that field. Creating and copying ask for a name in a dialog,
 * add the SO0 suffix, change the database, then query again and rebind the list.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The activity is also its own item click and long click listener, but onCreate sets anonymous
 * listeners on the list in its place.
 */
public class SOFInertGasTvc extends Activity implements OnItemClickListener,OnItemLongClickListener{
    /**
     * Static, so one handle is shared by every instance of this activity; onCreate replaces it and
     * finish closes it.
     */
    static SQLiteDatabase database;
    /**
     * tableName is the last chosen entry with its SO0 suffix; ChooseFileToDelete reads it, and
     * after a drop it is set to either "deleted" or "noAction".
     */
    String tableName,dbName; 
    ListView list;
    /**
     * Backing list for the ListView; when no matching table exists it holds the single "Create new
     * entry" row, which the click, context menu and cancel handlers test for.
     */
    ArrayList<String> results;
    ArrayAdapter<String> adapter;
    
    /**
     * tableName starts empty and gets a value only when a row is tapped, long pressed or picked
     * from the context menu.
     */
    public SOFInertGasTvc(){
    	dbName="Ships.db";
    	tableName="";
    	results= new ArrayList<String>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filexplore);
        list = (ListView) this.findViewById(R.id.list);
        list.setOnItemClickListener(this);
        // Registering the list lets both v.showContextMenu() and a long press open the menu built
        // in onCreateContextMenu.
        registerForContextMenu(list);

        // Open the database.
        if (database != null && database.isOpen()) database.close();
        // A handle left open by an earlier instance is closed first, because the static field is
        // overwritten here.
        database = openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        openAndQueryDatabase();

        // The adapter wraps the same results object that openAndQueryDatabase clears and refills,
        // which is why the list is rebuilt after each query.
        adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,results );
        list.setAdapter(adapter);
        // This replaces the activity, set a few lines above, as the list's click listener.
        list.setOnItemClickListener(new OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                 // A real entry stores its table name and opens the context menu for that row; the
                 // placeholder row starts the create dialog instead.
                 if (!results.get(position).equals("Create new entry")){
                     tableName=results.get(position)+"SO0";                   
                     v.showContextMenu();
                     
                 }else{ // create new entry
                     // Index 0 is the tapped row here, since the placeholder only exists when it
                     // is the sole row; the Cancel handler checks for this progress text to
                     // restore the placeholder.
                     results.set(0, "please wait, creating file...");
                     adapter = new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_list_item_1,results );
                     list.setAdapter(adapter);
                     list.refreshDrawableState();
             
                     CreateNewRecord(SOFInertGasTvc.this);
                     
                 }
             }
         });
        // Returning false leaves the long press unconsumed, so the registered context menu still
        // opens, with tableName already set.
        list.setOnItemLongClickListener(new OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                    int index, long id) {
                try{
                    tableName = results.get(index) + "SO0";
                }catch(Exception ex){
                    System.out.println("Cannot get the selected index");
                }

                return false;
            }
        });
    
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Asks for a title and passes the derived table name to ShipDataInterface.createSO0Data. Every
     * branch of the OK handler queries the database again and rebinds the list, so the progress
     * text set by the click handler is replaced.
     */
    public void CreateNewRecord(Context context){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Please enter a title for the entry");

        FrameLayout container = new FrameLayout (context);
        final EditText input = new EditText(context);
        input.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_FILTER);
        // Each check runs per character, and the first rule that drops decides for the whole
        // inserted chunk. A digit that would come first in the text drops the chunk, and any other
        // digit is kept while the rest of the chunk is still checked. Whitespace is kept as typed,
        // and any other non-letter drops the chunk.
        input.setFilters(new InputFilter[] { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    // For example, pasting "Tank 2" into an empty field keeps all of it, since the
                    // digit is not first, while pasting "Tank-2" drops all of it because of the
                    // hyphen.
                    if (Character.isDigit(source.charAt(i))&&i==start&&dstart==0){
                        return "";
                    }else if (Character.isDigit(source.charAt(i))){
                        continue;
                    }else if(Character.isWhitespace(source.charAt(i))){
                        continue;
                    }else if (!Character.isLetter(source.charAt(i))) {
                        return "";
                    }
                }

                // Returning null tells the EditText to accept the source characters unchanged.
                return null;
            }
            } });

        try{
            container.addView(input,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
            AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(context);
            alertDialog2.setView(container);
            // The dialog cannot be dismissed outside its buttons, so one of the two handlers
            // always runs and puts the list back in a known state.
            alertDialog2.setCancelable(false);
            alertDialog2.setTitle("Please enter a title, spaces will be replaced with underscores");

            alertDialog2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                String fileTitle = input.getText().toString();

                // The empty check must come before charAt(0), which would throw on an empty
                // string.
                if (!fileTitle.equals(""))
                {
                    // Only one leading character is removed, so "12ab" becomes "2ab"; "Deck 3"
                    // becomes "Deck_3" and then the table name "Deck_3SO0".
                    fileTitle=fileTitle.replace(" ", "_");
                    if (Character.isDigit(fileTitle.charAt(0)))
                        fileTitle=fileTitle.substring(1); // remove first numeric character;

                    String newTableName=fileTitle.concat("SO0");
                    
                    dialog.dismiss();
                    try{
                        // A return value of "0" is taken as success; any other value leaves the
                        // list as it is.
                        String ret = ShipDataInterface.createSO0Data(SOFInertGasTvc.this,database,newTableName);
                        if (ret.equals("0")) // created ok
                        {
                            openAndQueryDatabase();
                            adapter = new ArrayAdapter<String>(getBaseContext(),
                                    android.R.layout.simple_list_item_1,results );
                            list.setAdapter(adapter);
                            list.refreshDrawableState();
                        }
                    }catch(Exception ex){
                        
                        // The list is still queried and rebound after a failure so the progress
                        // text does not stay on screen.
                        Log.e(getClass().getSimpleName(),"Could not create new table");
                        openAndQueryDatabase();
                        adapter = new ArrayAdapter<String>(getBaseContext(),
                                android.R.layout.simple_list_item_1,results );
                        list.setAdapter(adapter);
                        list.refreshDrawableState();
                    }
                }
                else    //  string entered is ""
                {

                    Toast.makeText(SOFInertGasTvc.this, "No file name entered, please try again and enter a file name", 
                            Toast.LENGTH_SHORT).show();
                    openAndQueryDatabase();
                    adapter = new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_list_item_1,results );
                    list.setAdapter(adapter);
                    list.refreshDrawableState();

                }

                }
                }); // end new OK listener


                alertDialog2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    // The list is reset to the single placeholder only while it shows the
                    // placeholder or the progress text; a list of real entries is left untouched.
                    if(results.get(0).equals("Create new entry") || results.get(0).equals("please wait, creating file...")){
                        results.clear();
                        results.add("Create new entry");
                        adapter = new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_list_item_1,results );
                        list.setAdapter(adapter);
                        list.refreshDrawableState();
                        }
                        dialog.dismiss();
                        }
                        });

                alertDialog2.create().show();
        }catch (Exception e){
        }

    }
       
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        
        // No menu is built while the only row is the placeholder, so the handlers below are never
        // given it from this path.
        if (v.getId() == R.id.list) {
            if(results.get(0).equals("Create new entry"))
                return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The export format preference defaults to "Pdf" when unset.
        String format = prefs.getString("ExportFormat", "Pdf");
    
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;   
        menu.setHeaderTitle(results.get(info.position));
        String[] menuItems = getResources().getStringArray(R.array.othercontextmenu);
        // The last array entry is relabelled to match the format; each item's id is its array
        // index, and those ids drive the switch in onContextItemSelected.
        menuItems[menuItems.length - 1] = format.equals("Pdf") ? "View Pdf" : "View Jpg";
        for (int i = 0; i<menuItems.length; i++) {
          menu.add(Menu.NONE, i, i, menuItems[i]);          
        }
        }
    }
    
    @Override
     public boolean onContextItemSelected(MenuItem item) {
        // The menu item id equals its position in the resource array, set in onCreateContextMenu.
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        String listItemName = results.get(info.position);
        
        // tableName is recomputed from the row the menu was opened on, so the action targets that
        // row even if another row was tapped since.
        if (listItemName.contains("Create new entry")) // cannot edit new_entry item
            return true;
        else
            tableName = listItemName+"SO0";    
        
        // Ids 0 to 4 open the editor, ask to delete, copy, create a new entry, or open
        // SOFInertGasPdf with tableName; case 4 starts the same activity whatever label the
        // preference gave it.
        switch (menuItemIndex) {
        
        case 0: {
            Intent editinfo = new Intent(SOFInertGasTvc.this, SOFInertGasEditor.class);
            editinfo.putExtra("tableName", tableName);
            startActivity(editinfo);
            break;
        }
        
        case 1: {
            ChooseFileToDelete();
            break;
        }
        
        case 2: {
            CopyDataBase(listItemName);
            break;
        }
        
        case 3: {
            CreateNewRecord(SOFInertGasTvc.this);
            break;
        }

        case 4: {
            Intent pdfIntent = new Intent(this, SOFInertGasPdf.class);
            pdfIntent.putExtra("tableName", tableName);
            startActivity(pdfIntent);
            break;
        }
        }
        return true;
    }
    
    private void openAndQueryDatabase() {
        try {
            // Collects table and view names from both the main and temporary schemas, sorted by
            // name, skipping the main schema's internal sqlite_ tables.
            String query = "SELECT name FROM sqlite_master "
                    + "WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' "
                    + "UNION ALL "
                    + "SELECT name FROM sqlite_temp_master "
                    + "WHERE type IN ('table','view') "
                    + "ORDER BY 1";
  
            // Reopens the handle if it has been closed, for example by finish.
            if (!database.isOpen())
                database = openOrCreateDatabase("Ships.db", Context.MODE_PRIVATE, null);

            Cursor c1 = database.rawQuery(query, null);
            // Cleared before filling so results mirrors the database. For tables android_metadata,
            // apidensconv and Deck_3SO0, only "Deck_3" is added; any name containing SO0 anywhere
            // is listed with its last three characters cut.
            results.clear();
            if (c1 != null ) {
              while (c1.moveToNext()) {
                  String name = c1.getString(0);  //0-based arrays
                  // only SO0 tables are listed, system tables are skipped
                  if (!name.equals("android_metadata") && !name.equals("apidensconv") && name.contains("SO0"))
                  {    results.add(name.substring(0, name.length()-3));  //omit SO0 from display name
                  }
                }
              // When no name matches, the placeholder row is added so the list is never empty.
              if ( results.size() == 0) 
                    results.add("Create new entry");
              c1.close();            
            }
        } catch (SQLiteException ex) {
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        // Closing the shared static handle here means the next query or action reopens it if
        // needed.
        if(database != null)
            database.close();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    /**
     * Works on the tableName field, not on a parameter, so a row must be chosen first; the confirm
     * title shows the name without its SO0 suffix.
     */
    public void ChooseFileToDelete(){
        if (!tableName.equals("..."))
        {
            String fileName = tableName.substring(0,tableName.length()-3);
            AlertDialog.Builder alert = new AlertDialog.Builder(SOFInertGasTvc.this);
        
            alert.setTitle("Delete "+ fileName +"?");
            alert.setMessage("Do you want to delete this file?");
            alert.setNegativeButton(android.R.string.no, null);
            alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
          
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The identifier is quoted and inner double quotes are doubled, so a name such as
                // a"b becomes "a""b" in the statement.
                String SQLDelete="DROP TABLE IF EXISTS \""+tableName.replace("\"", "\"\"")+"\"";
        
                try {
                    if (!database.isOpen())
                        database = getBaseContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);

                    database.execSQL(SQLDelete);                            
                    // When the dropped table matches BottomLinesClass.tableName, tableName becomes
                    // "deleted", otherwise "noAction".
                    if (tableName.equals(BottomLinesClass.tableName))
                        tableName = "deleted";
                    else
                        tableName="noAction";
                } catch (Exception ex) {
                    Toast.makeText(getBaseContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }   
                // The list is queried again whether or not the drop succeeded, so it always
                // reflects the tables that remain.
                openAndQueryDatabase();
                adapter = new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_list_item_1,results );
                list.setAdapter(adapter);
                list.refreshDrawableState();
                }
          
            }); //What to do on Yes
            alert.create().show();
        }
   
    }
    
    /**
     * Copies the chosen entry, given by its shown name, into a new table under a name the user
     * enters. The same input filter as the create dialog applies, and the new name goes through
     * the same underscore, leading-digit and suffix steps.
     */
    public void CopyDataBase(final String fileName){
        
        final String selectedTableName=fileName+"SO0";
        FrameLayout container = new FrameLayout (SOFInertGasTvc.this);
        final EditText input = new EditText(SOFInertGasTvc.this);
        input.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        input.setFilters(new InputFilter[] { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isDigit(source.charAt(i))&&i==start&&dstart==0){
                        return "";
                    }else if (Character.isDigit(source.charAt(i))){
                        continue;
                    }else if(Character.isWhitespace(source.charAt(i))){
                        continue;
                    }else if (!Character.isLetter(source.charAt(i))) {
                        return "";
                    }
                }

                return null;
            }
            } });

        container.addView(input,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
        // The dialog is only shown while tableName is not "...".
        if (!tableName.equals("..."))
        {
            new AlertDialog.Builder(SOFInertGasTvc.this)
            .setView(container)
            .setTitle("Enter File Name, spaces will be replaced  by underscores")
            .setPositiveButton("Set", new DialogInterface.OnClickListener(){
             public void onClick(DialogInterface dialog, int whichButton){
                 String fileTitle = input.getText().toString();
             
                 if (!fileTitle.equals(""))
                 {
                     fileTitle=fileTitle.replace(" ", "_");
                     if (Character.isDigit(fileTitle.charAt(0)))
                         fileTitle=fileTitle.substring(1); // remove first numeric character;
                 
                     String newFileName=fileTitle.concat("SO0");
                     dialog.dismiss();
                     try {
                         if (!database.isOpen())
                             database = getBaseContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);

                         // A bound parameter looks up the new name among existing tables so a
                         // duplicate is reported instead of being created.
                         Cursor c = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{newFileName});
                         try {
                         if(c.getCount()>0)
                         {
                             Toast.makeText(SOFInertGasTvc.this, "FileName already exists!", Toast.LENGTH_SHORT).show();
                         }else{
                             // identifiers are quoted so the entered name cannot alter the statement
                             String SQLString="CREATE TABLE \""+newFileName.replace("\"", "\"\"")+"\" AS SELECT * FROM \""+selectedTableName.replace("\"", "\"\"")+"\"";
                             // CREATE TABLE ... AS SELECT copies the columns and all rows of the
                             // source table into the new one.
                             database.execSQL(SQLString);
                             openAndQueryDatabase();
                             adapter = new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_list_item_1,results );
                            list.setAdapter(adapter);
                            list.refreshDrawableState();
                         }
                         } finally {
                         // Runs even if the CREATE throws, so the cursor is always closed.
                         c.close(); 
                         }
                     } catch (Exception ex) {
                        Toast.makeText(getBaseContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                 } 
                 else
                 {
                     Toast.makeText(SOFInertGasTvc.this, "No filename entered, please try again", 
                                                                             Toast.LENGTH_SHORT).show();
                 }
         
                 }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
              dialog.dismiss();
                 }
            })
            .create().show();
        
        }   
    }


    /**
     * Returning false would leave a long press unconsumed; the list itself uses the anonymous long
     * click listener set in onCreate.
     */
    @Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}


	/**
	 * Kept to satisfy OnItemClickListener; taps on the list are handled by the anonymous listener
	 * set in onCreate.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

}
