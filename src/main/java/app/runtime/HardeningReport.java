/*
 * Immutable result holder whose equals, hashCode and toString cover all ten fields in declaration
 * order. The two indicator lists are kept as the references passed to the constructor, not copied
 * here. Reports are compared field by field, with no derived values.
 */
package app.runtime;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Result of a runtime device integrity check: root and hooking indicators,
 * ADB / developer mode / unknown sources, emulator, signature validity
 * and the overall risk level.
 */
public final class HardeningReport {
   public final boolean isRooted;

   /**
    * Untyped list, compared with its own equals and printed with its own toString, so its element
    * type decides how reports compare and print.
    */
   public final List rootIndicators;

   public final boolean isHookingDetected;

   public final List hookingIndicators;

   public final boolean isAdbEnabled;

   public final boolean isDeveloperMode;

   public final boolean isUnknownSourcesEnabled;

   public final boolean isEmulator;

   public final boolean isSignatureValid;

   public final RiskLevel riskLevel;

   /**
    * Stores the arguments without checks. hashCode dereferences both lists and riskLevel, so those
    * must be non-null for hashing, while equals accepts null lists.
    */
   public HardeningReport(boolean isRooted, List rootIndicators, boolean isHookingDetected, List hookingIndicators, boolean isAdbEnabled, boolean isDeveloperMode, boolean isUnknownSourcesEnabled, boolean isEmulator, boolean isSignatureValid, RiskLevel riskLevel) {
      this.isRooted = isRooted;
      this.rootIndicators = rootIndicators;
      this.isHookingDetected = isHookingDetected;
      this.hookingIndicators = hookingIndicators;
      this.isAdbEnabled = isAdbEnabled;
      this.isDeveloperMode = isDeveloperMode;
      this.isUnknownSourcesEnabled = isUnknownSourcesEnabled;
      this.isEmulator = isEmulator;
      this.isSignatureValid = isSignatureValid;
      this.riskLevel = riskLevel;
   }

   /**
    * Booleans are checked with !=, the lists with Intrinsics.areEqual (a null-aware equals), and
    * the risk level with ==. The first differing field ends the comparison.
    */
   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof HardeningReport)) {
         return false;
      } else {
         HardeningReport that = (HardeningReport)other;
         if (this.isRooted != that.isRooted) {
            return false;
         } else if (!Intrinsics.areEqual(this.rootIndicators, that.rootIndicators)) {
            return false;
         } else if (this.isHookingDetected != that.isHookingDetected) {
            return false;
         } else if (!Intrinsics.areEqual(this.hookingIndicators, that.hookingIndicators)) {
            return false;
         } else if (this.isAdbEnabled != that.isAdbEnabled) {
            return false;
         } else if (this.isDeveloperMode != that.isDeveloperMode) {
            return false;
         } else if (this.isUnknownSourcesEnabled != that.isUnknownSourcesEnabled) {
            return false;
         } else if (this.isEmulator != that.isEmulator) {
            return false;
         } else if (this.isSignatureValid != that.isSignatureValid) {
            return false;
         } else {
            return this.riskLevel == that.riskLevel;
         }
      }
   }

   /**
    * Chains all ten field hashes with multiplier 31, so field order matters. Example: two reports
    * that are alike except for isEmulator (true vs false) differ by 6 × 31² in the result, because
    * Boolean.hashCode yields 1231 and 1237 and isEmulator sits two places from the end.
    */
   @Override
   public final int hashCode() {
      int rootedHash = Boolean.hashCode(this.isRooted);
      int rootIndicatorsHash = this.rootIndicators.hashCode();
      int hookingHash = Boolean.hashCode(this.isHookingDetected);
      int hookingIndicatorsHash = this.hookingIndicators.hashCode();
      int adbHash = Boolean.hashCode(this.isAdbEnabled);
      int developerHash = Boolean.hashCode(this.isDeveloperMode);
      int unknownSourcesHash = Boolean.hashCode(this.isUnknownSourcesEnabled);
      int emulatorHash = Boolean.hashCode(this.isEmulator);
      int signatureHash = Boolean.hashCode(this.isSignatureValid);
      int riskHash = this.riskLevel.hashCode();
      return ((((((((rootedHash * 31 + rootIndicatorsHash) * 31 + hookingHash) * 31 + hookingIndicatorsHash) * 31 + adbHash) * 31 + developerHash) * 31 + unknownSourcesHash) * 31 + emulatorHash) * 31 + signatureHash) * 31 + riskHash;
   }

   /**
    * The lists print through their own toString, for example rootIndicators=[a, b], and riskLevel
    * prints through its own toString.
    */
   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("HardeningReport(isRooted=");
      builder.append(this.isRooted);
      builder.append(", rootIndicators=");
      builder.append(this.rootIndicators);
      builder.append(", isHookingDetected=");
      builder.append(this.isHookingDetected);
      builder.append(", hookingIndicators=");
      builder.append(this.hookingIndicators);
      builder.append(", isAdbEnabled=");
      builder.append(this.isAdbEnabled);
      builder.append(", isDeveloperMode=");
      builder.append(this.isDeveloperMode);
      builder.append(", isUnknownSourcesEnabled=");
      builder.append(this.isUnknownSourcesEnabled);
      builder.append(", isEmulator=");
      builder.append(this.isEmulator);
      builder.append(", isSignatureValid=");
      builder.append(this.isSignatureValid);
      builder.append(", riskLevel=");
      builder.append(this.riskLevel);
      builder.append(")");
      return builder.toString();
   }
}
