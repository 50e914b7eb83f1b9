// Stand-in for Minecraft's player: abilities, hunger, inventory and game mode; client copies use it as is.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.food.FoodData;

public class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final Inventory inventory = new Inventory();
    private GameType gameType = GameType.SURVIVAL;
    private String name = "";
    public int experience;

    public Player(EntityType<Player> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }
    public Inventory getInventory() { return inventory; }
    public boolean addItem(ItemStack stack) { return inventory.add(stack); }
    public String getScoreboardName() { return name; }
    public void setName(String name) { this.name = name; }
    public GameType gameType() { return gameType; }
    public void setGameType(GameType type) { gameType = type; }
    public boolean isCreative() { return gameType() == GameType.CREATIVE; }

    @Override
    public boolean isSpectator() { return gameType() == GameType.SPECTATOR; }

    /** Invulnerable players (creative, spectator) never tire. */
    public void causeFoodExhaustion(float amount) {
        if (!abilities.invulnerable) foodData.addExhaustion(amount);
    }

    public void onUpdateAbilities() {}

    @Override
    protected double gravity() { return abilities.flying ? 0 : super.gravity(); }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        // Slots go into a compound keyed by slot number, where Minecraft writes a list of stacks
        // that each carry a Slot byte; saturation and exhaustion are not saved here, unlike in
        // Minecraft.
        CompoundTag items = new CompoundTag();
        for (int i = 0; i < inventory.getContainerSize(); i++)
            if (!inventory.getItem(i).isEmpty()) items.put(String.valueOf(i), inventory.getItem(i).save());
        out.put("Inventory", items);
        out.putInt("foodLevel", foodData.getFoodLevel());
        out.putInt("XpTotal", experience);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        CompoundTag items = in.tag().getCompoundOrEmpty("Inventory");
        // Slots missing from the save keep their current stacks, whereas Minecraft's inventory
        // load clears them first.
        for (String slot : items.keySet()) inventory.setItem(Integer.parseInt(slot), ItemStack.parse(items.getCompoundOrEmpty(slot)));
        foodData.setFoodLevel(in.getIntOr("foodLevel", 20));
        experience = in.getIntOr("XpTotal", 0);
    }
}
