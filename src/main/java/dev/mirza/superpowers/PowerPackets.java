/*
 * Defines the mod's three custom network payloads and registers their wire codecs: one serverbound
 * input message and two clientbound state syncs. register() must run before any of these payloads
 * is sent or received, so that each type id is bound to its codec.
 */
package dev.mirza.superpowers;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PowerPackets {
	private PowerPackets(){}
	public static void register(){PayloadTypeRegistry.serverboundPlay().register(Input.TYPE,Input.CODEC);PayloadTypeRegistry.clientboundPlay().register(Flight.TYPE,Flight.CODEC);PayloadTypeRegistry.clientboundPlay().register(World.TYPE,World.CODEC);}
	/**
	 * The action is written as a single byte and read back unsigned, so only 0 to 255 survive the
	 * trip; for example, -1 arrives as 255 and 300 arrives as 44.
	 */
	public record Input(int action)implements CustomPacketPayload{public static final Type<Input>TYPE=new Type<>(ThreeSuperpowers.id("input"));public static final StreamCodec<FriendlyByteBuf,Input>CODEC=CustomPacketPayload.codec((v,b)->b.writeByte(v.action),b->new Input(b.readUnsignedByte()));public Type<Input>type(){return TYPE;}}
	/**
	 * read must consume the fields in the exact order write produced them, three booleans then a
	 * float, or every value after the mismatch is misread.
	 */
	public record Flight(boolean active,boolean permitted,boolean flying,float speed)implements CustomPacketPayload{public static final Type<Flight>TYPE=new Type<>(ThreeSuperpowers.id("flight_sync"));public static final StreamCodec<FriendlyByteBuf,Flight>CODEC=CustomPacketPayload.codec((v,b)->v.write(b),Flight::read);private void write(FriendlyByteBuf b){b.writeBoolean(active);b.writeBoolean(permitted);b.writeBoolean(flying);b.writeFloat(speed);}private static Flight read(FriendlyByteBuf b){return new Flight(b.readBoolean(),b.readBoolean(),b.readBoolean(),b.readFloat());}public Type<Flight>type(){return TYPE;}}
	/**
	 * Each nullable position is preceded by a presence flag, so a null first with a set second is
	 * written as false, true, position. Java evaluates constructor arguments left to right, so
	 * read consumes each flag just before its position.
	 */
	public record World(boolean slow,boolean caster,int count,double distance,BlockPos first,BlockPos second)implements CustomPacketPayload{public static final Type<World>TYPE=new Type<>(ThreeSuperpowers.id("world_sync"));public static final StreamCodec<FriendlyByteBuf,World>CODEC=CustomPacketPayload.codec((v,b)->v.write(b),World::read);private void write(FriendlyByteBuf b){b.writeBoolean(slow);b.writeBoolean(caster);b.writeInt(count);b.writeDouble(distance);b.writeBoolean(first!=null);if(first!=null)b.writeBlockPos(first);b.writeBoolean(second!=null);if(second!=null)b.writeBlockPos(second);}private static World read(FriendlyByteBuf b){return new World(b.readBoolean(),b.readBoolean(),b.readInt(),b.readDouble(),b.readBoolean()?b.readBlockPos():null,b.readBoolean()?b.readBlockPos():null);}public Type<World>type(){return TYPE;}}
}
