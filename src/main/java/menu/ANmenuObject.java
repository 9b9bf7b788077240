package menu;

//---------------------------------------------------------------------------
// ANmenuObject
//---------------------------------------------------------------------------
/**
 * Management für CSSMENU-Anzeige
 */
public class ANmenuObject
{
  private static final String	sectionN = "ANmenuObject";
  
  // ---- Menu-Item Typen ---------------------------------------
  public static final int ROOT_NODE            = 0;		// Root-Node have no Style
  public static final int ITEM	               = 1;		// Normal begehbares Menü-Item (Button)
  /**
   * For this type and for SUBMENU_NODE, the id is used as the link href when rendered.
   */
  public static final int ITEM_HREF            = 2;	  // HRef-Menü-Item (ID enthält den HRef!)
  public static final int SUBMENU_NODE         = 3;	  // Submenu (Beginn) (ID enthält den HRef!)
  public static final int SEPARATOR            = 4;		// Separator Strich zwischen Menue-Eintraegen
  public static final int HSPACER              = 5;   // Horizontaler Abstandhalter
  public static final int LABELWARN            = 6;   // Warn-Zeile des Menues (Label)

  // ---- Member-Variables ---------------------------------------
  private int     type = -1;      // Menu-Item Type of this
  private String  id = null;      // ID of the Menu Item
  private String  icon = "";      // Path to an ICON
  private String  name = "";      // Name displayed on the Menu-Bar
  private String  helptext = "";  // Help-Text for the Menu-Bar Item
  private Object  cb = null;      // CallBack Class of the Item
  private Object  cbInfo = null;  // CallbackInfo-Object
    
  // ------------------------------------------------------------
  // Konstruktoren
  // ------------------------------------------------------------  
  public ANmenuObject(int type, String id, String icon, String name, String helptext)
  {
    this.type     = type; 
    this.id       = id; 
    this.icon     = icon;
    this.name     = name;
    this.helptext = helptext;
    this.cb       = null;
    this.cbInfo   = null;
  }

  // ------------------------------------------------------------
  // setClickCB
  // ------------------------------------------------------------  
  public void setClickCB(Object cb, Object cbInfo)
  {
    this.cb = cb;
    this.cbInfo = cbInfo;
  }

  // ------------------------------------------------------------
  // getType
  // ------------------------------------------------------------  
  public int getType()
  {
    return(this.type);
  }
  
  // ------------------------------------------------------------
  // getId
  // ------------------------------------------------------------  
  public String getId()
  {
    return(this.id);
  }
  
  // ------------------------------------------------------------
  // getIcon
  // ------------------------------------------------------------  
  public String getIcon()
  {
    return(this.icon);
  }
  
  // ------------------------------------------------------------
  // getName
  // ------------------------------------------------------------  
  public String getName()
  {
    return(this.name);
  }
  
  // ------------------------------------------------------------
  // getHelpText
  // ------------------------------------------------------------  
  public String getHelpText()
  {
    return(this.helptext);
  }

  // ------------------------------------------------------------
  // is
  // ------------------------------------------------------------  
  public boolean is(int type)
  {
    return(this.type == type);
  }
  
  // ------------------------------------------------------------
  // cb
  // ------------------------------------------------------------   
  public boolean cb()
  {
    // Always false, whatever was passed to setClickCB.
    return(false);
  }
  
  // ------------------------------------------------------------
  // toString
  // ------------------------------------------------------------ 
  @Override
  public String toString()
  {
    // A null callback prints as "null" through string concatenation.
    return(" type=" + getType() + " id=" + getId() + " name=" + getName() + " help=" + getHelpText() + " icon=" + getIcon() + " cb=" + cb);
  }
  
}
