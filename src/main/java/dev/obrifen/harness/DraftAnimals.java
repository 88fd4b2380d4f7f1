/*
 * Decides which mobs may be harnessed, measures their bodies for harness placement and rates how
 * hard they pull. Horse-like mobs get a fit from a per-breed model size times their scale and a
 * per-breed force times scale squared; other mobs get a fit from their bounding box and per-type
 * ratios, and a force from that fit's volume. loadPace then turns a team force and the cart's
 * inverse mass into a walking pace between 0 and 1.
 */
package dev.obrifen.harness;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.player.Player;

/** Eligibility, body fit and pulling force of draft animals. */
final class DraftAnimals {
    /**
     * Mass per unit force at or below FULL_PACE gives full pace, at or above MAX gives none, and
     * pace falls linearly between them.
     */
    private static final double FULL_PACE_MASS_PER_FORCE = 0.25;
    private static final double MAX_MASS_PER_FORCE = 0.75;

    private DraftAnimals() {
    }

    static boolean eligible(Mob mob) {
        return mob.isAlive() && !mob.isBaby() && mob.getType().is(HarnessMod.DRAFT_ANIMALS);
    }

    static boolean canHarness(Mob mob, Player player) {
        // Mobs that can't be owned and unowned ones are open to any player; owned ones only to
        // their owner.
        return eligible(mob) && (!(mob instanceof OwnableEntity ownable)
                || ownable.getOwnerUUID() == null || player.getUUID().equals(ownable.getOwnerUUID()));
    }

    static void stand(Mob mob) {
        // The checks run independently, so a mob matching several has each pose cleared.
        if (mob instanceof TamableAnimal animal) animal.setInSittingPose(false);
        if (mob instanceof Camel camel && camel.isCamelSitting()) camel.standUpInstantly();
        if (mob instanceof DraftAnimalPose harnessed) harnessed.harness$stand();
    }

    /** Body dimensions used to place a harness on an animal. */
    record Fit(double length, double width, double bottom, double top, double size, boolean equine) {
        /**
         * Example: length 1.2 gives rear 1.08 and, for a non-horse, a reach extension of 0.09.
         */
        double rear() {
            return length * 0.9;
        }

        double reachExtension() {
            // Horses keep their base reach; other bodies extend it by how far the rear passes 0.99.
            return equine ? 0.0 : Math.max(0.0, rear() - 0.99);
        }

        /** Converts a baked model Y coordinate to this mob's scaled harness height. */
        double height(double modelY) {
            // Model Y 0.68 maps to bottom and 1.332 to top; since horse fits use 0.68 and 1.332
            // times the model size, for them this reduces to modelY times size.
            return bottom + (modelY - 0.68) * (top - bottom) / 0.652;
        }
    }

    static Fit fit(Mob mob) {
        // Rows match on the registry path alone, so a mob from any namespace with a listed name
        // shares that row.
        String name = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getPath();
        double scale = mob.getScale();
        // Camels and llamas are horses in the game too, but have their own rows below.
        if (mob instanceof AbstractHorse && !(mob instanceof Camel) && !(mob instanceof Llama)) {
            // Donkeys and mules use a smaller model size than other horses.
            double model = (name.equals("donkey") ? .87 : name.equals("mule") ? .92 : 1.1) * scale;
            // Example: a horse at scale 1 gets size 1.1, belly 0.748 and back about 1.465.
            return new Fit(model, model, .68 * model, 1.332 * model, model, true);
        }
        double bbWidth = mob.getBbWidth(), bbHeight = mob.getBbHeight();
        return switch (name) {
            case "wolf", "dog", "direwolf", "hyena" -> fit(bbWidth, bbHeight, .74, .60, .44, .82);
            case "cat", "ocelot", "fox" -> fit(bbWidth, bbHeight, .74, .56, .39, .72);
            case "rabbit", "armadillo" -> fit(bbWidth, bbHeight, .68, .70, .25, .76);
            case "pig", "boar" -> fit(bbWidth, bbHeight, .85, .93, .37, .89);
            case "sheep", "goat" -> fit(bbWidth, bbHeight, .85, .93, .41, .84);
            case "cow", "mooshroom", "yak", "musk_ox", "bison", "wildebeest" ->
                    fit(bbWidth, bbHeight, .85, .77, .45, .91);
            case "llama", "trader_llama", "alpaca" -> fit(bbWidth, bbHeight, .94, .76, .33, .69);
            case "camel", "bactrian_camel", "dromedary_camel" -> fit(bbWidth, bbHeight, 1.06, .83, .39, .74);
            case "deer", "moose", "caribou", "bongo", "gazelle" -> fit(bbWidth, bbHeight, .94, .72, .43, .81);
            default -> fit(bbWidth, bbHeight, .80, .83, .32, .82);
        };
    }

    private static Fit fit(double bbWidth, double bbHeight, double bodyLength, double bodyWidth,
            double bellyRatio, double backRatio) {
        // Length and width scale the hitbox width, belly and back the hitbox height. Example with
        // width 0.9, height 1.4 and the cow row: length 0.765, width 0.693, bottom 0.63, top about
        // 1.274; size is the width clamped to 0.35–1.4.
        double length = bbWidth * bodyLength;
        double width = bbWidth * bodyWidth;
        return new Fit(length, width, bbHeight * bellyRatio, bbHeight * backRatio,
                Math.clamp(width, .35, 1.4), false);
    }

    static double force(Mob mob, Fit fit) {
        if (fit.equine()) {
            ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
            // The breed table depends on the namespace; unlisted equines get 320 either way.
            double breedForce = type.getNamespace().equals("icys-better-horses")
                    ? switch (type.getPath()) {
                        case "icelandic_horse" -> 250;
                        case "haflinger_horse" -> 295;
                        case "arabian_horse" -> 270;
                        case "thoroughbred_horse" -> 285;
                        case "quarter_horse" -> 345;
                        case "american_paint_horse" -> 330;
                        case "appaloosa_horse" -> 310;
                        case "morgan_horse" -> 365;
                        case "mustang_horse" -> 300;
                        case "andalusian_horse" -> 350;
                        case "friesian_horse" -> 410;
                        case "clydesdale_horse" -> 465;
                        case "percheron_horse" -> 485;
                        case "belgian_horse" -> 510;
                        case "shire_horse" -> 525;
                        default -> 320;
                    }
                    : switch (type.getPath()) {
                        case "donkey" -> 245;
                        case "mule" -> 355;
                        default -> 320;
                    };
            double scale = mob.getScale();
            // Scale counts squared: a 1.2-scale mob with base 320 pulls about 461.
            return breedForce * scale * scale;
        }
        // Other bodies pull by volume: the cow example gives 510 × 0.765 × 0.693 × 0.644 ≈ 174,
        // inside the 12–1250 clamp.
        return Math.clamp(510 * fit.length() * fit.width() * (fit.top() - fit.bottom()), 12, 1_250);
    }

    /** Converts a team's mass-per-towed-force ratio into forward-walking permission. */
    static double loadPace(double teamForce, double inverseMass) {
        // Zero or negative force or inverse mass gives no pace and avoids dividing by zero.
        if (teamForce <= 0 || inverseMass <= 0) return 0;
        // Example: force 320 with inverse mass 1/160 gives 0.5 mass per force and pace 0.5; mass
        // of 80 or less gives 1, 240 or more gives 0.
        double massPerForce = 1 / (teamForce * inverseMass);
        return Math.clamp((MAX_MASS_PER_FORCE - massPerForce) /
                (MAX_MASS_PER_FORCE - FULL_PACE_MASS_PER_FORCE), 0, 1);
    }
}
