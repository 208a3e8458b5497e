/*
 * Queues track segments on an unlimited channel and feeds them to two axis trackers, which drive a
 * segment step and a velocity callback. hasUnsafeOffset enqueues segments from the first span's
 * history points and then from the span's own position. buildSegments records a segment's two
 * coordinates and folds in anything still queued. It then calls runSegment once and reports a
 * velocity built from both trackers.
 */
package unnamed

import kotlinx.coroutines.channels.Channel

class TrackSegmentBuilder(clockOffset: ClockOffset, trackInfo: TrackInfo, options: SegmentOptions) : BaseTrackBuilder(clockOffset, trackInfo, options) {
	var job: SegmentJob? = null
	/**
	 * With UNLIMITED capacity, trySend fails only when the channel is closed.
	 */
	val segments = Channel<TrackSegment>(Channel.UNLIMITED)
	fun hasUnsafeOffset(record: TrackRecord): Boolean {
		var handled = false
		val startSpan = record.spans.firstOrNull()
		if(startSpan!=null) {
			val points = startSpan.history ?: emptyList()
			for(index in 0 until points.size) {
				val point = points[index]
				// 翻转两个打包浮点数的符号位
				val position = point.position xor -0x7fffffff80000000L
				if(offset.distance(offset.toLocal(position)) != 0.0f) {
					// trySend runs before the check on handled, so every qualifying point is sent
					// even after one send has succeeded. handled becomes true once any send
					// succeeds.
					handled = !segments.trySend(TrackSegment(position, point.time, false)).isFailure || handled
				}
			}
			val position = startSpan.position xor -0x7fffffff80000000L
			// A record of type 12 forces the span's own position to be sent, flagged true, even
			// when its distance is zero.
			val recurrence = record.type == 12
			if(offset.distance(offset.toLocal(position)) != 0.0f || recurrence) {
				handled = !segments.trySend(TrackSegment(position, startSpan.time, recurrence)).isFailure || handled
			}
		}
		// With no spans the result is false, unless consumeAll is set.
		return handled || consumeAll
	}
	companion object {
		@JvmStatic
		suspend fun buildSegments(builder: TrackSegmentBuilder, clockOffset: ClockOffset, segment: TrackSegment) {
			val trackers = builder.trackers
			val merged = ObjectCell()
			merged.value = segment
			val time = segment.time
			// The packed Long holds two float bit patterns, high half first. For example,
			// 0x3F80000040000000 gives 1.0f to the first tracker and 2.0f to the second.
			val packed = segment.offset
			(trackers.first as AxisTracker).addPoint(Float.fromBits((packed shr 32).toInt()), time)
			(trackers.second as AxisTracker).addPoint(Float.fromBits((packed and 0xffffffffL).toInt()), time)
			// 合并通道中尚未处理的段
			val pending = findBestCandidate(builder.segments)
			if(pending != null) {
				val pendingTime = pending.time
				val pendingPacked = pending.offset
				(trackers.first as AxisTracker).addPoint(Float.fromBits((pendingPacked shr 32).toInt()), pendingTime)
				(trackers.second as AxisTracker).addPoint(Float.fromBits((pendingPacked and 0xffffffffL).toInt()), pendingTime)
				// Pending segments are folded into the given segment, so one runSegment call covers them all.
				merged.value = (merged.value as TrackSegment).plus(pending)
			}
			builder.runSegment(SegmentStep(builder, clockOffset, merged, null, 9))
			val callback = builder.onVelocity
			// Each axis's velocity is packed into one value and passed to onVelocity.
			val velocity = VectorMath.pack((trackers.first as AxisTracker).velocity(Float.MAX_VALUE), (trackers.second as AxisTracker).velocity(Float.MAX_VALUE))
			callback(PackedVelocity(velocity))
		}
		/** 依次取出通道中已有的段并合并 */
		@JvmStatic
		fun findBestCandidate(channel: Channel<TrackSegment>): TrackSegment? {
			val poll = ChannelPoll(channel, 1)
			var merged: TrackSegment? = null
			val iterator = iterator<TrackSegment>(SuspendBlock(poll, null, 2))
			// Folds every yielded segment left to right, so a, b and c become (a.plus(b)).plus(c).
			// If nothing is yielded, the result is null.
			while(iterator.hasNext()) {
				var next = iterator.next()
				if(merged != null) {
					next = merged.plus(next)
				}
				merged = next
			}
			return merged
		}
	}
}
