// Stand-in for Minecraft's hunger: exhaustion wears saturation, then food.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5, exhaustion;

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int level) { foodLevel = level; }
    public float getSaturationLevel() { return saturation; }
    public void setSaturation(float value) { saturation = value; }
    public void addExhaustion(float value) { exhaustion = Math.min(exhaustion + value, 40); }

    public void eat(int nutrition, float saturationGain) {
        foodLevel = Math.min(foodLevel + nutrition, 20);
        saturation = Math.min(saturation + saturationGain, foodLevel);
    }

    /** Every 4 exhaustion costs one saturation point, or one food point once saturation is gone. */
    public void tick() {
        if (exhaustion > 4) {
            exhaustion -= 4;
            if (saturation > 0) saturation = Math.max(saturation - 1, 0);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
    }
}
