/*
 * Builds two lookup tables from enum ordinal to a fixed case number. The eight ScheduleRuleType
 * constants get 1 to 8 and the three ConditionType constants get 1 to 3. Code indexing these
 * arrays by ordinal gets numbers that stay put if the enum constants are reordered.
 */
package app.runtime;

import app.mellatia.native_player.data.model.ConditionType;
import app.mellatia.native_player.data.model.ScheduleRuleType;

/**
 * Holds only static tables and is never instantiated.
 */
public abstract class EnumSwitchMaps {
   public static final int[] RULE_TYPE_CASES;
   public static final int[] CONDITION_TYPE_CASES;

   static {
      // Sized to the enum's current constant count. Any ordinal not assigned below stays 0, which
      // matches none of the case numbers.
      int[] ruleTypes = new int[ScheduleRuleType.values().length];
      try {
         // NoSuchFieldError is thrown if a constant named here no longer exists in the enum.
         // Catching it skips just that entry instead of failing class initialization.
         ruleTypes[ScheduleRuleType.EMERGENCY.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         ruleTypes[ScheduleRuleType.MAINTENANCE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         ruleTypes[ScheduleRuleType.CAMPAIGN.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         ruleTypes[ScheduleRuleType.ONE_SHOT.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      try {
         ruleTypes[ScheduleRuleType.HOLIDAY.ordinal()] = 5;
      } catch (NoSuchFieldError e) {}
      try {
         ruleTypes[ScheduleRuleType.DAYPART.ordinal()] = 6;
      } catch (NoSuchFieldError e) {}
      try {
         ruleTypes[ScheduleRuleType.WEEKLY.ordinal()] = 7;
      } catch (NoSuchFieldError e) {}
      try {
         ruleTypes[ScheduleRuleType.FALLBACK.ordinal()] = 8;
      } catch (NoSuchFieldError e) {}
      // The public field is published only after every entry has been filled.
      RULE_TYPE_CASES = ruleTypes;
      int[] conditionTypes = new int[ConditionType.values().length];
      try {
         conditionTypes[ConditionType.DEVICE_TAG.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         conditionTypes[ConditionType.DEVICE_TYPE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         conditionTypes[ConditionType.NETWORK.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      CONDITION_TYPE_CASES = conditionTypes;
   }
}
