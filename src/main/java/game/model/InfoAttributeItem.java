/*
 * Pairs an attribute id with a value and turns them into display text. The id, as a decimal string
 * key, looks up ItemTemplate.ALL_NAME_ATTRIBUTE_ITEM for its name, colour and percent mode.
 */
package game.model;

import game.model.skill.SkillManager;

public class InfoAttributeItem
{
  private short id;
  private short value;
  
  public InfoAttributeItem(short _id, short _value)
  {
    this.id = _id;
    this.value = _value;
  }
  
  public byte getColorPaint(boolean isDestroy)
  {
    NameAttributeItem att = (NameAttributeItem)ItemTemplate.ALL_NAME_ATTRIBUTE_ITEM.get(new StringBuffer(String.valueOf(this.id)).toString());
    return att.getColorPaint(isDestroy);
  }
  
  public String getName(int typeSkill)
  {
    NameAttributeItem att = (NameAttributeItem)ItemTemplate.ALL_NAME_ATTRIBUTE_ITEM.get(new StringBuffer(String.valueOf(this.id)).toString());
    String name = att.name;
    // Ids 43 to 57 take their name from SkillManager.SKILL_NAME[typeSkill][id - 43] when both
    // indexes are in range, so id 45 with skill type 1 uses entry 2; otherwise the template name
    // is used, and ": " is always appended.
    return new StringBuffer(String.valueOf((this.id >= 43) && (this.id <= 57) && (typeSkill >= 0) && (typeSkill < SkillManager.SKILL_NAME.length) && (this.id - 43 < SkillManager.SKILL_NAME[typeSkill].length) ? 
      SkillManager.SKILL_NAME[typeSkill][(this.id - 43)] : name)).append(": ").toString();
  }
  
  public boolean isPercent()
  {
    NameAttributeItem att = (NameAttributeItem)ItemTemplate.ALL_NAME_ATTRIBUTE_ITEM.get(new StringBuffer(String.valueOf(this.id)).toString());
    // Modes 1 and 2 both count as percent; mode 2 also stores tenths.
    return (att.ispercent == 1) || (att.ispercent == 2);
  }
  
  public String getValue()
  {
    String ret = new StringBuffer(String.valueOf(this.value)).toString();
    NameAttributeItem att = (NameAttributeItem)ItemTemplate.ALL_NAME_ATTRIBUTE_ITEM.get(new StringBuffer(String.valueOf(this.id)).toString());
    // Mode 2 keeps one decimal place, so value 125 shows as "12.5".
    if (att.ispercent == 2) {
      ret = new StringBuffer(String.valueOf(this.value / 10)).append(".").append(this.value % 10).toString();
    }
    return ret;
  }
  
  public int getValueAtt()
  {
    return this.value;
  }
  
  public short getID()
  {
    return this.id;
  }
}
